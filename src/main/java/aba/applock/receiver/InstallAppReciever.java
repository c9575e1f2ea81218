/*
 * Reacts to package broadcasts and to its own lock action. On install it posts a notification
 * whose Lock action sends ACTION_ADD back to this receiver with the package name and label. On
 * removal it drops the lock setting if the package is really gone. On ACTION_ADD it adds a lock.
 * Each branch ends by firing a BroadCastLib action so open screens refresh. All branches share the
 * notification tag "hit" with id 1001, so the later branches can cancel the install prompt.
 */
package aba.applock.receiver;

import aba.app.lock.applock.R;
import aba.applock.BroadCastLib;
import aba.applock.ConstainKey;
import aba.applock.SettingHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import hit.util.DebugLog;

public class InstallAppReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // SettingHelper is initialised before any branch because the remove and add branches read
        // and write lock settings through it.
        SettingHelper.getInstance().init(context);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data URI has the form package:<name>, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            String label = "";
            // If the lookup throws, label stays the empty string and the notification text is
            // built with it.
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                label = info != null ? pm.getApplicationLabel(info).toString() : "(unknown)";
            } catch (Exception e) {

            }

            // The explicit target makes the Lock action deliver ACTION_ADD to this receiver's
            // third branch, carrying the package name and label as extras.
            Intent intentService = new Intent(context, InstallAppReciever.class);
            intentService.setAction(ConstainKey.ACTION_ADD);
            intentService.putExtra(ConstainKey.PACKAGE_NAME, packageName);
            intentService.putExtra(ConstainKey.DATA, label);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so only the most recent install can be locked from the notification.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentService,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_notify)
            .addAction(android.R.drawable.ic_lock_idle_lock, context.getString(R.string.lbl_lock), pendingIntent)
            .setContentTitle(context.getString(R.string.lbl_new_app_install))
            .setContentText(context.getString(R.string.lbl_new_app_install_detail, label)).build();
            // The same pending intent serves as the content intent, so tapping the notification
            // body also locks the app.
            notification.contentIntent = pendingIntent;
            if (notification != null) {
                // The fixed tag and id make each new install replace the previous notification
                // instead of stacking.
                notificationManager.notify("hit", 1001, notification);
            }

            DebugLog.i("installed: %s", packageName);

            BroadCastLib.fireNotify(context, BroadCastLib.ACTION_UPDATE_APPLICATION_LIST);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            DebugLog.i("remove: %s", packageName);

            // Removal broadcasts can arrive while the package still resolves afterwards; the lock
            // is kept in that case.
            if (!isInstalled(context, packageName)) {
                SettingHelper.getInstance().removeLock(context, packageName);
            }
            // Clears any install prompt, which may point at the removed package.
            notificationManager.cancel("hit", 1001);

            BroadCastLib.fireNotify(context, BroadCastLib.ACTION_UPDATE_APPLICATION_LIST);
        } else if (ConstainKey.ACTION_ADD.equals(action)) {
            String packageName = intent.getStringExtra(ConstainKey.PACKAGE_NAME);
            // A missing or empty package extra skips locking, but the notification is still
            // cleared and the broadcast still fires.
            if (!TextUtils.isEmpty(packageName)) {
                DebugLog.i("add package : %s", packageName);
                SettingHelper.getInstance().addLock(context, packageName);
            }

            notificationManager.cancel("hit", 1001);

            BroadCastLib.fireNotify(context, BroadCastLib.ACTION_ADD_NEW_APP_LOCK);
        }

    }

    /**
     * Returns true only when the package manager resolves the name; an empty or null name returns
     * false without a lookup.
     */
    private static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
