/*
 * Keeps the lock check running. Every start command runs one foreground check, including those
 * fired by CheckApplication's repeating alarm and by RestartReceiver. onCreate puts the service in
 * the foreground and initialises settings and CheckApplication. It also registers one receiver
 * that turns theme, background, lock type, fake screen and orientation broadcasts into PassCode
 * view updates. onDestroy removes the overlay, leaves the foreground and unregisters that
 * receiver.
 */
package aba.applock.service;

import aba.applock.BroadCastLib;
import aba.applock.ConstainKey;
import aba.applock.SettingHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import hit.util.DebugLog;
import hit.widgets.HITApp;

public class CheckApplicationService extends Service {

    /**
     * Notification id shared with KeepForeground for both starting and stopping the foreground
     * state.
     */
    public static final int NOTIFICATION_ID = 1;
    private final KeepForeground keepForeground = new KeepForeground();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.i("run create service");
        // Through JELLY_BEAN_MR1 an empty Notification is used here; KeepForeground then starts
        // foreground again with the same id and its own notification.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForeground(NOTIFICATION_ID, new Notification());
        }
        keepForeground.onCreate(this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE), getClass());
        keepForeground.startForegroundCompat();

        // Settings must be ready before any start command runs a check that reads the password and
        // lock list.
        SettingHelper.getInstance().init(getApplicationContext());

        // CheckApplication receives HITApp.context rather than this service, and keeps it as its
        // context.
        CheckApplication.getInstance().onCreate(HITApp.context);

        // One receiver is registered under six separate filters; the single unregisterReceiver in
        // onDestroy removes all of them.
        registerReceiver(receiver, new IntentFilter(BroadCastLib.ACTION_CHANGE_BACKGROUND));
        registerReceiver(receiver, new IntentFilter(BroadCastLib.ACTION_CHANGE_THEME));
        registerReceiver(receiver, new IntentFilter(BroadCastLib.ACTION_CHANGE_LOCK_TYPE));
        registerReceiver(receiver, new IntentFilter(BroadCastLib.ACTION_USING_FAKE_SCREEN));
        registerReceiver(receiver, new IntentFilter(BroadCastLib.ORIENTATION_LANDSCAPE));
        registerReceiver(receiver, new IntentFilter(BroadCastLib.ORIENTATION_PORTRAIT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A true DATA extra comes from RestartReceiver on ACTION_USER_PRESENT; clearing the flag
        // lets the app already in front be prompted again.
        if (intent != null && intent.getBooleanExtra(ConstainKey.DATA, false)) {
            CheckApplication.getInstance().setUnCheck();
        }
        DebugLog.i("start check application ");
        CheckApplication.getInstance().start();

        // START_STICKY has the system recreate the service after it is killed and pass a null
        // intent, which the null check above allows.
        return START_STICKY;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastLib.ACTION_CHANGE_LOCK_TYPE.equalsIgnoreCase(action)) {
                CheckApplication.getInstance().updateView();
            } else if (BroadCastLib.ACTION_CHANGE_THEME.equalsIgnoreCase(action)) {
                CheckApplication.getInstance().updateViewBaseTheme();
            } else if (BroadCastLib.ACTION_CHANGE_BACKGROUND.equalsIgnoreCase(action)) {
                CheckApplication.getInstance().updateView();
            } else if (BroadCastLib.ACTION_USING_FAKE_SCREEN.equalsIgnoreCase(action)) {
                CheckApplication.getInstance().updateView();
            }else if (BroadCastLib.ORIENTATION_LANDSCAPE.equalsIgnoreCase(action)) {
                CheckApplication.getInstance().updateOrientationView(true);
            }else if (BroadCastLib.ORIENTATION_PORTRAIT.equalsIgnoreCase(action)) {
                CheckApplication.getInstance().updateOrientationView(false);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.i("service destroy");
        CheckApplication.getInstance().destroy();
        keepForeground.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
