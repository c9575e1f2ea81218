/*
 * Initializes the SettingHelper singleton as the process starts, before any activity reads
 * settings, and turns orientation changes into BroadCastLib notifications for the lock overlay.
 */
package aba.applock;

import android.content.res.Configuration;

import hit.widgets.HITApp;

/**
 * Loads the settings before any screen reads them, and tells the lock overlay when the
 * orientation changes.
 */
public class AppLockApplication extends HITApp {

    @Override
    public void onCreate() {
        super.onCreate();
        SettingHelper.getInstance().init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // orientation is read before and after super.onConfigurationChanged, so a broadcast fires
        // only when that call changed it; a change to the same orientation sends nothing.
        int before = orientation;
        super.onConfigurationChanged(newConfig);
        if (orientation != before) {
            BroadCastLib.fireNotify(this, orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? BroadCastLib.ORIENTATION_LANDSCAPE : BroadCastLib.ORIENTATION_PORTRAIT);
        }
    }
}
