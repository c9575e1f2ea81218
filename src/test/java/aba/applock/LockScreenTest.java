/*
 * Exercises CheckApplicationService and the PassCode overlay together. Each test fakes the running
 * processes through the ActivityManager shadow, starts the service or fires its alarm by hand,
 * then reads overlay views through PassCode.findView. Setup runs Ui.freshProcess and sets PIN mode
 * with code 1234 and pattern 01258. It makes Bank the only locked app, with News installed
 * unlocked. PassCode and SettingHelper carry state between calls within a test, so the order of
 * front, startService and alarm decides what the overlay shows.
 */
package aba.applock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import aba.app.lock.applock.R;
import aba.applock.service.CheckApplicationService;
import hit.widgets.pattern.LockPatternViewEx;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service and the lock overlay. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PassCode lock;
    private ServiceController<CheckApplicationService> service;
    private int startId;

    @Before
    public void lockAnApp() throws Exception {
        Ui.freshProcess();
        lock = PassCode.getInstance();
        Ui.installApp("com.example.bank", Ui.bold("Bank"), false);
        Ui.installApp("com.example.news", "News", false);
        SettingHelper settings = SettingHelper.getInstance();
        settings.setUsingPin(true);
        settings.setPassword("1234");
        settings.setPattern("01258");
        settings.setLaunchedHelper(true);
        settings.addLock(app, "com.example.bank");
    }

    private void front(String packageName) {
        // Marks the package's process as foreground, the importance the service treats as the
        // front app.
        running(packageName, packageName, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    private void running(String processName, String packageName, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(processName, 1, new String[]{packageName});
        process.importance = importance;
        // Replaces the whole process list, so this one process is all the service can see.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void startService() {
        service = Robolectric.buildService(CheckApplicationService.class).create();
        alarm();
    }

    /** What the service's 300 ms alarm does: one more start command. */
    private void alarm() {
        // Each call uses a new start id, then idles the main looper so the check finishes before
        // assertions.
        service.startCommand(0, ++startId);
        Ui.idle();
    }

    private View view(int id) {
        return lock.findView(id);
    }

    private Intent nextServiceStart() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void lockedAppInFrontShowsPinAndRightPinHidesIt() {
        front("com.example.bank");
        startService();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The scheduled alarm's operation targets CheckApplicationService itself, and the service
        // runs in the foreground under its own NOTIFICATION_ID.
        assertEquals(300, alarm.interval);
        assertEquals(CheckApplicationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(CheckApplicationService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        assertTrue(lock.isShowing());
        assertEquals(View.VISIBLE, view(R.id.passcode).getVisibility());
        assertEquals(View.GONE, view(R.id.pattern).getVisibility());
        // In PIN mode only the passcode view is shown; the right code hides the overlay once
        // Ui.after(200) has run.
        Ui.type(view(R.id.passcode), "1234");
        Ui.after(200);
        assertFalse(lock.isShowing());

        // Bank, now unlocked and still in front, is not locked again by the next check.
        alarm();
        assertFalse(lock.isShowing());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void wrongPinVibratesAndClearsAndAnUnlockedAppHidesTheLock() {
        front("com.example.bank");
        startService();
        Ui.type(view(R.id.passcode), "9999");
        // A wrong four-digit code keeps the overlay, vibrates for 500 ms and clears every dot.
        Ui.after(500);
        assertTrue(lock.isShowing());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertFalse(view(R.id.passcode_1).isSelected());

        Ui.type(view(R.id.passcode), "12");
        // With 12 typed, erase drops only the last digit, leaving the first dot selected; clear
        // then empties all.
        view(R.id.button_erase).performClick();
        assertTrue(view(R.id.passcode_1).isSelected());
        assertFalse(view(R.id.passcode_2).isSelected());
        view(R.id.button_clear).performClick();
        assertFalse(view(R.id.passcode_1).isSelected());

        // Switching the front app to unlocked News hides an overlay that was still locked.
        front("com.example.news");
        alarm();
        Ui.after(300);
        assertFalse(lock.isShowing());
    }

    @Test
    public void onlyAForegroundProcessIsTheFrontAppAndItsPackageIsChecked() {
        front("com.example.news");
        startService();
        Ui.after(300);
        assertFalse(lock.isShowing());

        // A background process is not taken as the front app, even for a locked package.
        running("com.example.bank", "com.example.bank", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        alarm();
        assertFalse(lock.isShowing());

        // The process name differs from the package, yet the lock shows, so the check reads the
        // process's package list, not its name.
        running("com.example.bank:remote", "com.example.bank", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        alarm();
        assertTrue(lock.isShowing());
    }

    @Test
    public void serviceStartedAgainLocksAgain() {
        front("com.example.bank");
        startService();
        service.destroy();
        front("com.example.news");
        // News in front on the new start leaves the overlay hidden; bringing Bank back then shows
        // it again.
        startService();
        Ui.after(300);

        front("com.example.bank");
        alarm();
        assertTrue(lock.isShowing());
    }

    @Test
    public void patternUnlocksWhenPatternIsTheType() {
        SettingHelper.getInstance().setUsingPin(false);
        SettingHelper.getInstance().commit();
        front("com.example.bank");
        startService();
        assertEquals(View.VISIBLE, view(R.id.pattern).getVisibility());
        assertEquals(View.GONE, view(R.id.passcode).getVisibility());

        // Nodes 0, 1, 2, 5 are one short of the saved 01258, so the overlay stays; adding 8
        // completes the match and unlocks.
        Ui.draw((LockPatternViewEx) view(R.id.lock), 0, 1, 2, 5);
        Ui.after(200);
        assertTrue(lock.isShowing());
        Ui.draw((LockPatternViewEx) view(R.id.lock), 0, 1, 2, 5, 8);
        Ui.after(200);
        assertFalse(lock.isShowing());
    }

    @Test
    public void fakeScreenComesFirstAndUserPresentChecksAgain() {
        SettingHelper.getInstance().setFake(true);
        front("com.example.bank");
        startService();
        assertEquals(View.VISIBLE, view(R.id.fake).getVisibility());
        assertEquals(View.GONE, view(R.id.passcode).getVisibility());
        // The fake message names the locked app by its plain label.
        assertEquals(app.getString(R.string.lbl_fake_message, "Bank"), ((TextView) view(R.id.fake_message_text)).getText().toString());

        view(R.id.fake_ok_button).performClick();
        // A short click on OK sends the user to the home screen and hides the overlay.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        Ui.after(200);
        assertFalse(lock.isShowing());

        alarm();
        assertFalse(lock.isShowing());
        // USER_PRESENT causes another service start. Delivering that start intent reruns the
        // check, which shows the fake screen first once more.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Ui.idle();
        service.withIntent(nextServiceStart()).startCommand(0, ++startId);
        Ui.idle();
        assertTrue(lock.isShowing());
        assertEquals(View.VISIBLE, view(R.id.fake).getVisibility());

        // A long click on OK is the way past the fake screen to the PIN pad.
        view(R.id.fake_ok_button).performLongClick();
        assertEquals(View.GONE, view(R.id.fake).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.passcode).getVisibility());
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Ui.idle();
        Intent start = nextServiceStart();
        assertEquals(CheckApplicationService.class.getName(), start.getComponent().getClassName());
        assertFalse(start.hasExtra(ConstainKey.DATA));
    }

    @Test
    public void homeShowsTheLockOnResumeButNotAfterItsOwnScreens() {
        // HomeActivity shows the overlay itself on resume, with no service running and no process
        // faked.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(lock.isShowing());
        Ui.type(view(R.id.passcode), "1234");
        Ui.after(200);
        assertFalse(lock.isShowing());

        // Opening the theme screen makes the next return skip the lock once; the return after that
        // shows it again.
        controller.get().findView(R.id.theme).performClick();
        controller.pause().stop().restart().start().resume();
        assertFalse(lock.isShowing());
        controller.pause().stop().restart().start().resume();
        assertTrue(lock.isShowing());
    }

    @Test
    public void rotationSwapsTheOverlayLayout() {
        front("com.example.bank");
        startService();
        assertNotNull(view(R.id.portrait));

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // AppLockApplication turns this change into a landscape broadcast. The overlay rebuilds
        // with the landscape layout, stays showing and hides the PIN footer.
        app.onConfigurationChanged(landscape);
        Ui.idle();
        assertNotNull(view(R.id.landscape));
        assertTrue(lock.isShowing());
        assertEquals(View.GONE, view(R.id.footer_pin).getVisibility());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        app.onConfigurationChanged(portrait);
        Ui.idle();
        assertNotNull(view(R.id.portrait));
    }

    @Test
    public void overlayFollowsThemeAndCustomBackground() {
        front("com.example.bank");
        startService();
        // The default theme paints keypad text white and shows no custom background.
        assertEquals(Color.WHITE, ((TextView) view(R.id.button1)).getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.background_pin).getVisibility());

        // Changing the theme, with only a looper idle, recolors the overlay that is already
        // showing.
        SettingHelper.getInstance().setId_theme(ThemeUtil.ID_ITEM.LIGHT.ordinal());
        Ui.idle();
        assertEquals(Color.parseColor("#434345"), ((TextView) view(R.id.button1)).getCurrentTextColor());

        // Any saved bitmap, here a blank 4 by 8, shows the background view and hides the PIN
        // footer without closing the overlay.
        SettingHelper.getInstance().setBackgroundBitmap(app, Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888));
        Ui.idle();
        assertEquals(View.VISIBLE, view(R.id.background_pin).getVisibility());
        assertEquals(View.GONE, view(R.id.footer_pin).getVisibility());
        assertTrue(lock.isShowing());
    }
}
