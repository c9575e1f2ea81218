/*
 * Runs lock setup as fragment steps in one screen: choose a type, enter a PIN or draw a pattern,
 * then enter it again. The first entry is kept in passWord or pattern and saved across recreation.
 * confirmAndNext compares the second entry with it: on a match it hands the type and code to
 * SettingHelper and finishes with RESULT_OK, and on a mismatch it vibrates and pops back to the
 * entry step. The fragments drive the flow through the public methods here and share the indicator
 * and the left and right buttons.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import hit.widgets.HITActivity;
import hit.widgets.HITIndicator;

public class CreatePasswordActivity extends HITActivity {
    private String passWord = "";
    private String pattern = "";
    private boolean isFirstSetting;
    private Vibrator vibrator;
    public TextView left;
    public TextView right;
    public HITIndicator indicator;

    @Override
    public void onBackPressed() {
        // During first-time setup the back key is ignored entirely, so it neither pops a fragment
        // nor leaves the screen until setup is confirmed.
        if (!isFirstSetting) {
            super.onBackPressed();
        }
    }

    @Override
    public void onGetView() {
        indicator = findView(R.id.indicator);
        left = findView(hit.lib.R.id.left);
        right = findView(hit.lib.R.id.right);
        // Three positions; the choose and confirm fragments select 0 and 2.
        indicator.setCount(3);

        // Init vibration
        try {
            // A failure here is printed and leaves vibrator null.
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // The first fragment is placed only on a fresh start and without animation. After
        // recreation the restored fragments are kept, with the first entry to confirm.
        if (savedInstanceState == null) {
            setChildFragmentAnimation(0, 0, 0, 0);
            replaceFragment(new ChooseTypeFragment(), R.id.main, false);
        } else {
            passWord = savedInstanceState.getString("passWord");
            pattern = savedInstanceState.getString("pattern");
        }
        // The DATA extra marks first-time setup; it is read on every set-up, including after
        // recreation, because the Activity keeps its Intent.
        isFirstSetting = getIntent().getBooleanExtra(ConstainKey.DATA, false);
        this.overridePendingTransition(hit.lib.R.anim.in_from_right, hit.lib.R.anim.out_to_left);

        // Inherited fields for later transitions: forward steps slide in from the right, and going
        // back slides out to the right.
        enter_anim_in = hit.lib.R.anim.in_from_right;
        enter_anim_out = hit.lib.R.anim.out_to_left;
        exit_anim_in = hit.lib.R.anim.in_from_left;
        exit_anim_out = hit.lib.R.anim.out_to_right;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_create_pass;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the getString calls in onSetUpView.
        outState.putString("passWord", passWord);
        outState.putString("pattern", pattern);
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    private void replaceFragmentWithCustomAnimation(Fragment fragment, int in, int out, int in_back, int out_back) {
        setChildFragmentAnimation(in, out, in_back, out_back);
        // Called with true, as in nextToCreate; the recreate methods rely on popBackStack
        // returning from a confirm screen to the entry screen before it.
        replaceFragment(fragment, R.id.main, true);
    }

    private void replaceFragmentRightToLeft(Fragment fragment) {
        replaceFragmentWithCustomAnimation(fragment, hit.lib.R.anim.in_from_right, hit.lib.R.anim.out_to_left, hit.lib.R.anim.in_from_left, hit.lib.R.anim.out_to_right);
    }

    public void createPasswordAndNext(String pass) {
        setPassWord(pass);
        replaceFragmentRightToLeft(new ConfirmPasswordFragment());
    }

    public void createPatternAndNext(String pattern) {
        setPattern(pattern);
        replaceFragmentRightToLeft(new ConfirmPatternFragment());
    }

    public void confirmAndNext(boolean isPass, String lock) {
        // Compares against the stored first entry for the chosen type with TextUtils.equals, which
        // also treats two nulls as equal. For example, first "1234" then "1234" matches, while
        // "1243" returns to PIN entry.
        String compare = isPass ? this.passWord : this.pattern;
        if (TextUtils.equals(compare, lock)) {
            // On a match, setup is marked done, RESULT_OK is set, and the lock type with its PIN
            // or pattern is persisted.
            SettingHelper.getInstance().setLaunchedHelper(true);
            setResult(RESULT_OK);
            // finish does not end this method, so the settings below are still written; the result
            // is set before finishing so the caller receives RESULT_OK.
            finishWithAnimation(hit.lib.R.anim.abc_fade_in, R.anim.out_to_bottom);
            SettingHelper.getInstance().setUsingPin(isPass);
            if (isPass) {
                SettingHelper.getInstance().setPassword(passWord);
            } else {
                SettingHelper.getInstance().setPattern(pattern);
            }
        } else {
            // A 500 ms buzz on a mismatch; the first entry stays stored until a new entry replaces
            // it.
            vibrator.vibrate(500);
            if (isPass) {
                recreatePassword();
            } else {
                recreatePattern();
            }
        }
    }

    public void confirmPatternAndNext(String pattern) {
        confirmAndNext(false, pattern);
    }

    public void confirmPasswordAndNext(String pass) {
        confirmAndNext(true, pass);
    }

    public void recreatePattern() {
        // Pops the confirm screen off the back stack, returning to pattern drawing to start over.
        getSupportFragmentManager().popBackStack();
        Toast.makeText(this, R.string.lbl_not_match_pattern, Toast.LENGTH_SHORT).show();
    }

    public void recreatePassword() {
        getSupportFragmentManager().popBackStack();
        Toast.makeText(this, R.string.lbl_not_match_pin, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the entry screen for the chosen type, sliding right to left, with the bundle as its
     * arguments.
     */
    public void nextToCreate(boolean isPin, Bundle bundle) {
        Fragment fragment;
        if (isPin) {
            fragment = new CreatePasswordFragment();
        } else {
            fragment = new CreatePatternFragment();
        }
        fragment.setArguments(bundle);
        setChildFragmentAnimation(hit.lib.R.anim.in_from_right, hit.lib.R.anim.out_to_left, hit.lib.R.anim.in_from_left, hit.lib.R.anim.out_to_right);
        replaceFragment(fragment, R.id.main, true);
    }

    public void setUpforLeftRight(String textLeft, String textRight, int visibleLeft, int visibleRight, View.OnClickListener onClickListenerLeft, View.OnClickListener onClickListenerRight) {
        setUpTextButton(left, textLeft, visibleLeft, onClickListenerLeft);
        setUpTextButton(right, textRight, visibleRight, onClickListenerRight);
    }

    private static void setUpTextButton(TextView textView, String text, int visible, View.OnClickListener onClickListener) {
        // A missing button is skipped; text, listener and visibility are set together, so each
        // call fully resets the button.
        if (textView != null) {
            textView.setText(text);
            textView.setOnClickListener(onClickListener);
            textView.setVisibility(visible);
        }
    }
}
