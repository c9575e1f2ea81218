/*
 * Finds the foreground package and shows the PassCode screen when that package is locked. onCreate
 * must run first: it stores the context, caches system services and sets a repeating alarm that
 * starts CheckApplicationService every 300 ms. Each start calls start(), which runs check().
 * isChecked and frontPackage remember which app was already prompted, so the prompt appears once
 * per visit to the foreground; setUnCheck clears that memory to force a new prompt. The remaining
 * public methods forward view updates to PassCode.
 */
package aba.applock.service;

import aba.applock.PassCode;
import aba.applock.SettingHelper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import hit.util.DebugLog;

import java.util.List;

public class CheckApplication {
    private static CheckApplication ourInstance = new CheckApplication();

    public static CheckApplication getInstance() {
        return ourInstance;
    }

    private CheckApplication() {
    }

    private ActivityManager am;
    private PackageManager pm;
    private PendingIntent pendingIntent;
    private long timeSchedule;

    /**
     * Alarm repeat interval in milliseconds, passed to setRepeating.
     */
    private final long DURATION_UDPATE = 300;
    private AlarmManager alm;

    private Context context;

    /**
     * Package seen in front at the previous check, compared with the current one to detect a
     * switch between apps.
     */
    private String frontPackage = "";

    /**
     * This app's own package, which check skips so the lock screen never triggers on itself.
     */
    private String self;

    /**
     * True once the prompt was shown for the app still in front; it blocks repeat prompts on later
     * ticks.
     */
    private boolean isChecked = false;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SettingHelper.getInstance().hasPassword()) {
                check();
            }
        }
    };

    /**
     * Example: locked app X comes to front with isChecked false, so the prompt shows, isChecked
     * becomes true and frontPackage becomes X. On later ticks X is still in front and nothing
     * shows again. When Y replaces X, the comparison at the end clears isChecked, so a return to X
     * prompts again.
     */
    private void check() {
        try {
            String packageName = getPackageName("");
            // An empty result means no foreground app was found on this tick.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.equals(self, packageName)) {
                DebugLog.i("check lock app: %s", packageName);
                boolean isLock = SettingHelper.getInstance().isLock(packageName);
                if (isLock && !isChecked) {
                    DebugLog.i("lock this app : %s", packageName);
                    // If the lookup throws, the outer catch logs it and isChecked stays false, so
                    // the prompt is retried on the next tick.
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    String appName = info != null ? pm.getApplicationLabel(info).toString() : "(unknown)";
                    PassCode.getInstance().show(context, packageName, appName);
                    isChecked = true;
                    frontPackage = packageName;
                } else if (!isLock && PassCode.getInstance().isShowing()) {
                    DebugLog.i("this app not lock");
                    hidePassCode();
                }

                // Right after a prompt frontPackage already equals packageName, so isChecked stays
                // true; it is cleared only by a real switch of app.
                if (!TextUtils.equals(packageName, frontPackage)) {
                    isChecked = false;
                }
                frontPackage = packageName;
            }
        } catch (Exception e) {
            DebugLog.i(e != null ? e.getMessage() : "error when check application");
        }
    }

    private String getPackageName(String packageName) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getPackageNameLollipop(packageName) : getPackageNameOlder(packageName);
    }

    /**
     * Takes the first process with foreground importance and returns the first package it hosts.
     * When none is found it returns the argument, which check passes as empty.
     */
    private String getPackageNameLollipop(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> lst = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo info = null;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : lst) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                info = runningAppProcessInfo;
                break;
            }
        }
        return info != null ? info.pkgList[0] : packageName;
    }


    /**
     * Uses the top activity of the most recent task and falls back to the argument when there is
     * no task or no top activity.
     */
    private String getPackageNameOlder(String packageName) {
        ActivityManager.RunningTaskInfo info = getRunningTask();
        if (info != null) {
            ComponentName com = info.topActivity;
            if (com != null) packageName = com.getPackageName();
        }

        return packageName;
    }

    private ActivityManager.RunningTaskInfo getRunningTask() {
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    private void hidePassCode() {
        // The hide runs 300 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PassCode.getInstance().hide();
            }
        }, 300);
    }


    public void onCreate(Context context) {

        // The context and services are kept from the first call only; PassCode is initialised on
        // every call.
        if (this.context == null) {
            this.context = context;
        }
        PassCode.getInstance().init(context);

        if (pm == null) {
            pm = context.getPackageManager();
        }

        if (am == null) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        if (alm == null) {
            alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        if (pendingIntent == null) {
            Intent intent = new Intent(context, CheckApplicationService.class);
            // Request code 0 and no flags, so this is the same pending intent that schedule and
            // cancelSchedule use with the alarm.
            pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        }
        schedule(DURATION_UDPATE);

        self = context.getPackageName();
        DebugLog.i("self: %s", self);
    }

    private void schedule(long time) {
        // Rescheduling is skipped when the interval is unchanged, so repeated onCreate calls don't
        // reset the alarm. cancelSchedule sets timeSchedule to 0 so the alarm can be set again.
        if (timeSchedule != time && pendingIntent != null) {
            cancelSchedule();

            timeSchedule = time;
            // ELAPSED_REALTIME does not wake the device; the first fire is due immediately and
            // then every time ms.
            alm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), time, pendingIntent);
            DebugLog.i("schedule check application");
        } else {
            DebugLog.i("time schedule == time: %b, %d, pendingIntent null: %b", timeSchedule == time, time, pendingIntent == null);
        }
    }

    private void cancelSchedule() {
        if (pendingIntent != null && alm != null) {
            DebugLog.i("cancel schedule");
            timeSchedule = 0;
            alm.cancel(pendingIntent);
        }
    }


    public void start() {
        if (SettingHelper.getInstance().hasPassword()) {
            check();
        }
    }

    public void destroy() {
        PassCode.getInstance().remove();
    }

    public void updateView() {
        PassCode.getInstance().onSetUpView();
    }

    public void updateOrientationView(boolean orientationLandscape) {
        PassCode.getInstance().updateOrientationView(orientationLandscape);
    }
    /**
     * Lets the app that is already in front be prompted again on the next check.
     */
    public void setUnCheck() {
        isChecked = false;
    }

    public void updateViewBaseTheme() {
        PassCode.getInstance().updateViewTheme();
    }


}
