/*
 * Drives the first-run lock setup under Robolectric by clicking and typing through Ui. Each test
 * builds HomeActivity, takes the CreatePasswordActivity it starts, and walks that screen's steps:
 * choose PIN or pattern, create, then confirm. The current step is always read back as the
 * fragment in R.id.main, so any action that commits a fragment change is followed by a looper idle
 * before step() is read again. Outcomes are checked in several places: the activity's finish and
 * result code, the code and type stored in SettingHelper, toasts and the vibrator, and what
 * HomeActivity starts or broadcasts once a result reaches it.
 */
package aba.applock;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aba.app.lock.applock.R;
import aba.applock.service.CheckApplicationService;
import hit.widgets.pattern.LockPatternViewEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing and confirming a PIN or a pattern, from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * The launcher screen, alive for the whole test; its queue of started activities is how each
     * test finds the setup screen it opened.
     */
    private HomeActivity home;
    /**
     * The setup screen from the latest openNext; the change-of-type test replaces it with the
     * screen that the change button opens.
     */
    private CreatePasswordActivity setup;

    @Before
    public void firstLaunch() {
        // setup() runs create, start and resume, so HomeActivity has already asked for
        // CreatePasswordActivity when it returns; openNext fails the test if it asked for anything
        // else.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        setup = Ui.openNext(home, CreatePasswordActivity.class).get();
    }

    private Fragment step() {
        // Read afresh on every call because each step replaces the previous fragment in the same
        // container.
        return setup.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private void choose(int type) {
        // type is the id of a choice view in the current fragment (R.id.pin or R.id.pattern); the
        // idle lets the committed transaction run, so step() then returns the next step.
        step().getView().findViewById(type).performClick();
        Ui.idle();
    }

    @Test
    public void matchingPinIsSavedAndStartsTheService() {
        choose(R.id.pin);
        // Four digits move on to confirmation with no extra tap, as the assert below checks;
        // typing the same four digits again ends the setup.
        Ui.type(step().getView(), "1234");
        assertTrue(step() instanceof ConfirmPasswordFragment);
        Ui.type(step().getView(), "1234");

        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        SettingHelper settings = SettingHelper.getInstance();
        assertTrue(settings.isUsingPin() && settings.isLaunchedHelper());
        assertEquals("1234", settings.getPassword());

        // Robolectric returns no results by itself: this hands HomeActivity RESULT_OK for the
        // intent it started for a result, and its handling of that must start
        // CheckApplicationService.
        shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(CheckApplicationService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void differentPinVibratesAndGoesBackToCreate() {
        choose(R.id.pin);
        Ui.type(step().getView(), "1234");
        // A different second entry: 1234, then 4321.
        Ui.type(step().getView(), "4321");

        assertFalse(setup.isFinishing());
        // Compared with == on the class rather than instanceof, so a subclass of
        // CreatePasswordFragment would not pass.
        assertTrue(step().getClass() == CreatePasswordFragment.class);
        assertEquals(setup.getString(R.string.lbl_not_match_pin), ShadowToast.getTextOfLatestToast());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // 500 ms is the buzz length that the mismatch asks of the vibrator.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // A mismatch stores nothing.
        assertEquals(null, SettingHelper.getInstance().getPassword());
    }

    @Test
    public void patternDrawnTwiceIsSaved() {
        choose(R.id.pattern);
        LockPatternViewEx lock = step().getView().findViewById(R.id.lock);
        // Next stays disabled until something is drawn.
        assertFalse(setup.right.isEnabled());
        // Cells 0, 1, 2, 5, 8: the top row, then down the right column.
        Ui.draw(lock, 0, 1, 2, 5, 8);
        // Once a pattern is drawn, the left button reads Clear instead of Back.
        assertEquals(setup.getString(R.string.lbl_clear), setup.left.getText().toString());
        setup.right.performClick();
        Ui.idle();
        assertTrue(step() instanceof ConfirmPatternFragment);

        Ui.draw((LockPatternViewEx) step().getView().findViewById(R.id.lock), 0, 1, 2, 5, 8);
        setup.right.performClick();

        // No idle follows the click, so the finish happens within the click itself.
        assertTrue(setup.isFinishing());
        assertFalse(SettingHelper.getInstance().isUsingPin());
        // The pattern is stored as its cell indices in drawing order: 0, 1, 2, 5, 8 gives "01258".
        assertEquals("01258", SettingHelper.getInstance().getPattern());
    }

    @Test
    public void differentPatternIsRefusedAndClearRestoresBack() {
        choose(R.id.pattern);
        Ui.draw((LockPatternViewEx) step().getView().findViewById(R.id.lock), 0, 3, 6, 7);
        // Clear wipes the drawing, turns the left button back into Back and disables next again.
        setup.left.performClick();
        assertEquals(setup.getString(R.string.lbl_back), setup.left.getText().toString());
        assertFalse(setup.right.isEnabled());

        Ui.draw((LockPatternViewEx) step().getView().findViewById(R.id.lock), 0, 3, 6, 7);
        setup.right.performClick();
        Ui.idle();
        // A different pattern: 2, 4, 6, 7 against 0, 3, 6, 7.
        Ui.draw((LockPatternViewEx) step().getView().findViewById(R.id.lock), 2, 4, 6, 7);
        setup.right.performClick();
        Ui.idle();

        assertFalse(setup.isFinishing());
        // A mismatch goes back to the create step of the pattern path, not to the choice of type.
        assertTrue(step().getClass() == CreatePatternFragment.class);
        assertEquals(setup.getString(R.string.lbl_not_match_pattern), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAChangeOfTypeKeepsTheOldTypeAndCode() {
        choose(R.id.pin);
        Ui.type(step().getView(), "1234");
        Ui.type(step().getView(), "1234");

        // The two typings above set PIN 1234; this button opens CreatePasswordActivity again, this
        // time as a change.
        home.findView(R.id.change_lock_type).performClick();
        setup = Ui.openNext(home, CreatePasswordActivity.class).get();
        choose(R.id.pattern);
        // The first back pops the pattern step off to the choice step (the idle runs that pop);
        // the second leaves the screen without saving anything.
        setup.onBackPressed();
        Ui.idle();
        setup.onBackPressed();

        assertTrue(setup.isFinishing());
        assertTrue(SettingHelper.getInstance().isUsingPin());
        // The PIN from before the change is still accepted, so neither the type nor the code was
        // touched.
        assertTrue(SettingHelper.getInstance().rightAccess("1234"));
    }

    @Test
    public void backIsIgnoredOnFirstSetupOnlyAndAChangeIsAnnounced() {
        setup.onBackPressed();
        // On the first setup, back leaves the screen open.
        assertFalse(setup.isFinishing());

        home.findView(R.id.change_lock_type).performClick();
        CreatePasswordActivity change = Ui.openNext(home, CreatePasswordActivity.class).get();
        change.onBackPressed();
        assertTrue(change.isFinishing());

        // Drops the broadcasts sent so far, so index 0 below can only be one sent after the result
        // arrives.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Hands HomeActivity RESULT_OK for a request it started for a result; after a change was
        // opened, its handling must broadcast ACTION_CHANGE_LOCK_TYPE.
        shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(BroadCastLib.ACTION_CHANGE_LOCK_TYPE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
