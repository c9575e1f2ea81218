/*
 * Holds action strings for the app's broadcasts and a helper that sends one. fireNotify builds an
 * Intent carrying only the action, with no extras or target component, and sends it through the
 * given Context; with a null Context it logs and sends nothing.
 */
package aba.applock;

import android.content.Context;
import android.content.Intent;

import hit.util.DebugLog;

public class BroadCastLib {
    public static final String ACTION_USING_FAKE_SCREEN = "aba.applock.ACTION_USING_FAKE_SCREEN";
    public static final String ACTION_UPDATE_APPLICATION_LIST = "aba.applock.ACTION_UPDATE_APPLICATION_LIST";
    public static final String ACTION_CHANGE_THEME = "aba.applock.ACTION_CHANGE_THEME";
    public static final String ACTION_CHANGE_LOCK_TYPE = "aba.applock.ACTION_CHANGE_LOCK_TYPE";
    public static final String ACTION_UPDATE_APPLICATION_STATUS = "aba.applock.ACTION_UPDATE_APPLICATION_STATUS";
    public static final String ACTION_ADD_NEW_APP_LOCK = "aba.applock.ACTION_ADD_NEW_APP_LOCK";
    public static final String ACTION_CHANGE_BACKGROUND = "aba.applock.ACTION_CHANGE_BACKGROUND";

    public static final String ORIENTATION_PORTRAIT = "aba.applock.ORIENTATION_PORTRAIT";
    public static final String ORIENTATION_LANDSCAPE = "aba.applock.ORIENTATION_LANDSCAPE";

    public static void fireNotify(Context mContext, String action) {
        if (mContext != null) {
            // Receivers can tell these events apart only by action, as nothing else is attached.
            Intent broadcast = new Intent(action);
            mContext.sendBroadcast(broadcast);
        } else {
            DebugLog.i("can not fire notify with context null");
        }
    }
}
