/*
 * Starts CheckApplicationService on every broadcast it gets. For ACTION_USER_PRESENT it adds a
 * true DATA extra, which the service reads to clear the checked flag, so a locked app already in
 * front prompts again after unlock.
 */
package aba.applock.receiver;

import aba.applock.ConstainKey;
import aba.applock.service.CheckApplicationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hit.util.DebugLog;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.i("receiver restart");
        String action = intent.getAction();
        Intent intentSevices = new Intent();
        intentSevices.setClass(context, CheckApplicationService.class);
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            intentSevices.putExtra(ConstainKey.DATA, true);
        }
        context.startService(intentSevices);
    }

}
