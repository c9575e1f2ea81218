/*
 * Moves CheckApplicationService into or out of the foreground through reflection, using
 * startForeground/stopForeground or else the older setForeground. onCreate must run before the
 * other methods: it stores the service and notification manager and looks the methods up on the
 * given class. It throws IllegalStateException when neither form exists. startForegroundCompat
 * builds a minimum-priority notification and invokes whichever method was found; onDestroy
 * reverses it through stopForegroundCompat.
 */
package aba.applock.service;

import aba.app.lock.applock.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import hit.util.DebugLog;
import hit.widgets.HITApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeepForeground {

    private NotificationManager mNM;
    /**
     * Parameter lists used for the reflective lookups: setForeground(boolean),
     * startForeground(int, Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] mSetForegroundSignature = new Class<?>[] {boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class<?>[] {int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class<?>[] {boolean.class};

    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused on every call; each call overwrites their slots before invoking.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private CheckApplicationService service;

    /**
     * Failures of the reflected call are logged and not thrown, so starting or stopping the
     * foreground state can fail without the caller knowing.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(service, args);
        } catch (InvocationTargetException e) {
            DebugLog.e("Unable to invoke method "+ e);
        } catch (IllegalAccessException e) {
            DebugLog.e("Unable to invoke method"+ e);
        }
    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    void startForegroundCompat() {
        // The notification carries one action with an empty title that starts
        // CheckApplicationService again; request code 0 with FLAG_UPDATE_CURRENT reuses one
        // pending intent.
        Intent serviceIntent = new Intent(HITApp.context, CheckApplicationService.class);
        PendingIntent servicePendingIntent = PendingIntent.getService(HITApp.context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(HITApp.context);
        builder.addAction(R.drawable.ic_launcher, "", servicePendingIntent);
        // Minimum priority keeps the required foreground notification as unobtrusive as the
        // platform allows.
        builder.setPriority(Notification.PRIORITY_MIN);
        Notification notification = builder.build();
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            // Same id as the service's own startForeground call, so this notification replaces
            // that one.
            mStartForegroundArgs[0] = CheckApplicationService.NOTIFICATION_ID;
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }



    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // Passing true removes the foreground notification as well.
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mNM.cancel(id);
        // On the old path the notification is cancelled by id first, then the service leaves the
        // foreground.
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    public void onCreate(CheckApplicationService service, NotificationManager mNM, Class classService) {
        this.service = service;
        this.mNM = mNM;

        try {
            // getMethod finds public methods inherited from Service, so passing the subclass
            // works.
            mStartForeground = classService.getMethod("startForeground",
                           mStartForegroundSignature);
            mStopForeground = classService.getMethod("stopForeground",
                           mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
            try {
                mSetForeground = classService.getMethod("setForeground",
                               mSetForegroundSignature);
            } catch (NoSuchMethodException ee) {
                // Neither foreground method exists, so the service cannot be kept in the
                // foreground at all.
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    public void onDestroy() {
        // Make sure our notification is gone.
        stopForegroundCompat(CheckApplicationService.NOTIFICATION_ID);

    }
}
