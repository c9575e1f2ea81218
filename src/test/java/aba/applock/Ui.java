/*
 * Gathers the Robolectric steps that the UI tests share. idle, after and until run main-thread
 * work the app has posted; type, draw and deliver end with an idle, so the screen has settled when
 * they return. openNext turns an activity's last start request into a running activity, and rows
 * reads a RecyclerView back as plain strings. freshProcess, installApp and deliver stand in for
 * process state, installed apps and system broadcasts the way a device would provide them.
 */
package aba.applock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hit.widgets.pattern.LockPatternViewEx;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import aba.app.lock.applock.R;
import aba.applock.service.CheckApplication;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: run the main looper, open the screen an activity started, type, draw. */
final class Ui {
    /**
     * Indexed by digit, so KEYS[3] is R.id.button3; type depends on this order.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /**
     * Starts the app's singletons afresh, as in a new process: Robolectric keeps static fields from
     * one test to the next, while the Application and the window manager are new for each.
     */
    static void freshProcess() throws Exception {
        // Each listed class must declare a no-arg constructor, or getDeclaredConstructor throws
        // NoSuchMethodException.
        for (Class<?> type : new Class<?>[]{PassCode.class, CheckApplication.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // Allows the call even when the constructor is private.
            constructor.setAccessible(true);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields declared with exactly the class's own type are replaced;
                // every other static keeps the value left by the previous test.
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // The target is null because the field is static; each matching field gets its
                    // own new instance.
                    field.set(null, constructor.newInstance());
                }
            }
        }
    }

    static void idle() {
        // Runs only the tasks already due on the main looper and leaves the clock where it is, so
        // delayed posts stay queued (see after).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on by the given time, and what falls due in it. */
    static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until work of background threads (a scan, a filter) shows. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Checks first, then sleeps 10 ms and idles, at most 500 times, about 5 seconds in all; a
        // condition that is already true costs no sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs whatever background threads have posted to the main
            // thread, which is what done may be waiting on.
            idle();
        }
        // One last check after the final pass, so a result that landed in the last idle still
        // counts.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Hands a broadcast to the receivers that the manifest registers for it, as the system does
     * (Robolectric's sendBroadcast leaves out the manifest filters' data schemes).
     */
    static void deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Receivers are resolved through the package manager, so matching follows the manifest's
        // intent filters; each one is a new instance made by its no-arg constructor and called
        // synchronously with the application context.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        // Runs what the receivers posted to the main thread before returning.
        idle();
    }

    /** Installs an app with a launcher activity in the package manager. */
    static void installApp(String packageName, CharSequence label, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM marks a system app; otherwise the flags are 0.
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The app's own package is not installed again; only its launcher entry below is added.
        if (!packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            shadowOf(pm).installPackage(packageInfo);
        }
        ResolveInfo launcher = new ResolveInfo();
        launcher.nonLocalizedLabel = label;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        // The activity name is the package name plus ".Main": for example, com.example gives
        // com.example.Main.
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = packageInfo.applicationInfo;
        // Registered under the MAIN + LAUNCHER intent, so code that queries launcher activities
        // finds this app.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** A styled label, as some apps have. */
    static CharSequence bold(String label) {
        SpannableString styled = new SpannableString(label);
        // The span covers the whole label with flags 0; toString() still gives the plain label, so
        // only code that reads spans sees a difference.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        return styled;
    }

    /** Starts, as Android would, the activity that {@code from} asked for last. */
    static <T extends Activity> ActivityController<T> openNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call sees
        // the start after it; null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the component class name is compared, so the start must name its component
        // explicitly.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        // Built from the started intent so the activity sees its extras; setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The rows on screen: a section's header, or an app's label with "+" when its switch is on. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, not every item in its adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.parent);
            // A row whose parent view is visible counts as a section header; any other row is an
            // app, for example Camera with its switch on gives "Camera +".
            if (header.getVisibility() == View.VISIBLE) {
                rows.add("# " + header.getText());
            } else {
                boolean on = ((Checkable) row.findViewById(R.id.check)).isChecked();
                rows.add(((TextView) row.findViewById(R.id.text)).getText() + (on ? " +" : ""));
            }
        }
        return rows;
    }

    /** Taps the keypad's digits under {@code root}. */
    static void type(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' maps '7' to index 7; any character outside 0-9 runs past KEYS and throws
            // ArrayIndexOutOfBoundsException.
            root.findViewById(KEYS[c - '0']).performClick();
        }
        // One idle after all the digits, so a step change triggered by the last digit is in place
        // when type returns.
        idle();
    }

    /** Drags a finger through the given cells (0..8, row by row) of the pattern view. */
    static void draw(LockPatternViewEx view, int... cells) {
        // All events share one down time; each later event is one millisecond on.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Maps a cell to the centre of its third of the view: cell 5 is column 2, row 1, so x
            // = 2.5 * width / 3 and y = 1.5 * height / 3. Before layout the width and height are
            // 0, so every point lands at 0.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3f;
            // The first cell starts the touch and the rest extend it; a one-cell list gives a down
            // and an up at the same point, and an empty list dispatches nothing.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            // The up is sent at the last cell's point and ends the gesture.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }
}
