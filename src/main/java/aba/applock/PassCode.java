/*
 * Singleton full-screen overlay that asks for the PIN or pattern, added as a TYPE_SYSTEM_ALERT
 * window so it can sit above other apps. The first show builds and adds the view through init;
 * later calls re-add it through onSetUpView. reset wires the passcode, pattern and fake behaviours
 * to the current view and chooses which panel is visible from SettingHelper. The two LockListener
 * fields check input with rightAccess: a match hides the overlay after 200 ms, and a mismatch
 * vibrates and clears. hide only makes the view gone, while remove detaches it so the next show
 * rebuilds it.
 */
package aba.applock;

import aba.app.lock.applock.R;
import aba.applock.behaviour.FakeBehaviour;
import aba.applock.behaviour.LockListener;
import aba.applock.behaviour.PasscodeBehaviour;
import aba.applock.behaviour.PatternBehaviour;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import hit.util.DebugLog;
import hit.widgets.HITApp;

/**
 * Singleton lock screen overlay
 *
 */
public final class PassCode {

    /**
     * Rebuilt on each onSetUpChildView call, right before the view is added to the window manager.
     */
    private WindowManager.LayoutParams paramsSettings;
    private static PassCode instance = new PassCode();

    public static synchronized PassCode getInstance() {
        return instance;
    }

    private Vibrator vibrator;

    private long duration = 50;

    private Context context;
    private WindowManager windowManager;

    /**
     * Stores the context and services, then builds and resets the view. Any exception is printed
     * and swallowed, so show carries on with whatever state was set.
     */
    public void init(Context context) {
        try {
            this.context = context;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            self = context.getPackageName();
            // If this lookup fails, vibrator stays null, and vibrate checks for that.
            try {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            onSetUpView();
            reset();
            DebugLog.i("passcode init");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Detaches the current view and keeps its visibility, inflates the layout for the new
     * orientation, re-adds and rebinds it, then restores the visibility. With no previous view,
     * the visibility is VISIBLE.
     */
    public void updateOrientationView(boolean isLand) {
        int visible = View.VISIBLE;
        if (parent != null) {
            windowManager.removeView(parent);
            visible = parent.getVisibility();
        }
        parent = LayoutInflater.from(context).inflate(
                isLand ? R.layout.check_landscape
                        : R.layout.check, null);
        onSetUpChildView(isLand);
        parent.setVisibility(visible);


    }

    public void onSetUpView() {
        boolean isLand = HITApp.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // An existing view is removed from the window manager in every branch, and its layout is
        // swapped when its root id does not match HITApp.orientation. onSetUpChildView adds it
        // back, so repeated show calls never add the same view twice.
        if (parent!=null)
            if (parent.getId()==R.id.portrait && HITApp.orientation==Configuration.ORIENTATION_LANDSCAPE) {
                windowManager.removeView(parent);
                parent = LayoutInflater.from(context).inflate(
                        R.layout.check_landscape, null);
            } else if ((parent.getId() == R.id.landscape) && HITApp.orientation==Configuration.ORIENTATION_PORTRAIT) {
                windowManager.removeView(parent);
                parent = LayoutInflater.from(context).inflate(
                        R.layout.check, null);
            } else {
                windowManager.removeView(parent);
            }
        else {
            parent = LayoutInflater.from(context).inflate(
                    isLand ? R.layout.check_landscape
                            : R.layout.check, null);
        }

        onSetUpChildView(isLand);
    }

    private void onSetUpChildView(boolean isLand) {

        // Full-screen, translucent and not focusable. FLAG_NOT_TOUCH_MODAL passes touches outside
        // the window to the windows behind it. A system alert window needs the overlay permission.
        paramsSettings = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        paramsSettings.gravity = Gravity.TOP | Gravity.LEFT;
        paramsSettings.x = 0;
        paramsSettings.y = 0;
        try {
            // A failed add is only logged. The lookups below still work on the detached view.
            windowManager.addView(parent, paramsSettings);
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }
        fake = findView(R.id.fake);
        passcode = findView(R.id.passcode);
        pattern = findView(R.id.pattern);
        background_pattern = findView(R.id.background_pattern);
        background_pin = findView(R.id.background_pin);
        fake_message_text = findView(R.id.fake_message_text);
        footer_pin = findView(R.id.footer_pin);
        footer_pattern = findView(R.id.footer_pattern);
        // reset runs after the lookups because it sets the visibility of fake, pattern and
        // passcode.
        reset();
        updateViewTheme(isLand);

    }

    public void show(Context c, String packageName) {
        show(c, packageName, null);
    }

    public void show(Context c, String packageName, String appName) {
        // The first call builds everything through init. Later calls re-add the existing view
        // through onSetUpView.
        if (parent == null) {
            DebugLog.i("parent is null");
            init(c);
        } else onSetUpView();
        // In fake mode the message is formatted with appName, which is null from the two-argument
        // show. For SettingHelper's selfPackageName the real lock is shown instead of the fake
        // screen.
        if (SettingHelper.getInstance().isFake()) {
            fake_message_text.setText(c.getString(R.string.lbl_fake_message,
                    appName));
            if (TextUtils.equals(packageName, SettingHelper.getInstance().selfPackageName))
                showPassCode();
        }
        parent.setVisibility(View.VISIBLE);
        passcodeBehaviour.clear();
    }

    private String self;
    private View parent;
    private View fake;
    private View passcode;
    private View pattern;
    private ImageView background_pattern, background_pin;
    private View footer_pin, footer_pattern;
    private TextView fake_message_text;

    private void showLock() {
        if (SettingHelper.getInstance().isUsingPin()) {
            passcode.setVisibility(View.VISIBLE);
            pattern.setVisibility(View.GONE);
        } else {
            passcode.setVisibility(View.GONE);
            pattern.setVisibility(View.VISIBLE);
        }
    }

    private void hideLock() {
        passcode.setVisibility(View.GONE);
        pattern.setVisibility(View.GONE);
    }

    public void showPassCode() {
        if (fake != null)
            fake.setVisibility(View.GONE);
        showLock();
    }

    public void hide() {
        DebugLog.i("hide passcode");
        reset();
        if (parent != null)
            parent.setVisibility(View.GONE);
    }

    /**
     * Re-binds each behaviour to the current parent, which may have been inflated again. A fake
     * screen hides both lock panels; otherwise exactly one of PIN or pattern is visible.
     */
    private void reset() {
        if (passcodeBehaviour == null) {
            passcodeBehaviour = new PasscodeBehaviour();

        } else passcodeBehaviour.clear();
        passcodeBehaviour.init(parent);
        passcodeBehaviour.setListener(checkPassCode);

        if (patternBehaviour == null) {
            patternBehaviour = new PatternBehaviour();

        }
        patternBehaviour.init(parent);
        patternBehaviour.setListener(checkPattern);

        if (fakeBehaviour == null) {
            fakeBehaviour = new FakeBehaviour(this, context);
        }
        fakeBehaviour.init(parent);
        final boolean isUsingPin = SettingHelper.getInstance().isUsingPin();
        final boolean isFake = SettingHelper.getInstance().isFake();
        fake.setVisibility(isFake ? View.VISIBLE
                : View.GONE);

        if (!isFake) {
            pattern.setVisibility(isUsingPin ? View.GONE
                    : View.VISIBLE);
            passcode.setVisibility(isUsingPin ? View.VISIBLE
                    : View.GONE);
        } else {
            pattern.setVisibility(View.GONE);
            passcode.setVisibility(View.GONE);
        }
    }

    private static final int PASSCODE_LENGHT = 4;
    LockListener checkPassCode = new LockListener() {

        @Override
        public void onCheckLock(String passCode) {
            // On a match the input clears and hide is posted on the view after 200 ms. On a
            // mismatch it vibrates and clears, and the overlay stays up.
            if (SettingHelper.getInstance().rightAccess(passCode)) {
                passcodeBehaviour.clear();
                parent.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hide();

                    }
                }, 200);
            } else {
                vibrate();
                passcodeBehaviour.clear();
            }
        }
    };
    LockListener checkPattern = new LockListener() {

        @Override
        public void onCheckLock(String passCode) {
            // Same check as the PIN listener, applied to the pattern string and its behaviour.
            if (SettingHelper.getInstance().rightAccess(passCode)) {
                patternBehaviour.clear();
                parent.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hide();

                    }
                }, 200);
            } else {
                vibrate();
                patternBehaviour.clear();
            }

        }
    };
    protected PatternBehaviour patternBehaviour;
    protected PasscodeBehaviour passcodeBehaviour;
    protected FakeBehaviour fakeBehaviour;

    /**
     * Only windowManager is checked for null. After this, parent is null, so show goes through
     * init again.
     */
    public void remove() {
        if (windowManager != null) {
            DebugLog.i("remove View");
            // parent is cleared, so the next show or init inflates and adds a new view.
            windowManager.removeView(parent);
            parent = null;
        }

    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Unchecked cast to the caller's type, so a wrong type fails where the result is used. It
     * works only once parent has been inflated.
     */
    public <V extends View> V findView(int resId) {
        return (V) parent.findViewById(resId);
    }

    private void vibrate() {
        if (vibrator != null) {
            // A wrong entry vibrates for 500 ms.
            vibrator.vibrate(500);
        }
    }

    private void updateViewTheme(boolean isLandscape) {
        updateViewTheme();
        SettingHelper.getInstance().setUpBackground(context, background_pattern);
        SettingHelper.getInstance().setUpBackground(context, background_pin);
        // Footers are hidden when a custom background is in use or in landscape. For example,
        // portrait with the default background shows them.
        int footerVisibility = SettingHelper.getInstance().isUsingCustomBackground() || isLandscape?View.GONE:View.VISIBLE;
        footer_pattern.setVisibility(footerVisibility);
        footer_pin.setVisibility(footerVisibility);

    }

    public boolean isShowing() {
        return parent != null && parent.getVisibility() == View.VISIBLE;
    }

    /**
     * The behaviours are null-checked because this public method can be called before reset has
     * created them.
     */
    public void updateViewTheme() {
       ThemeUtil.updateFooter(footer_pattern,footer_pin);
        if (patternBehaviour != null) patternBehaviour.updateViewTheme();
        if (passcodeBehaviour != null) passcodeBehaviour.updateViewTheme();


    }


}
