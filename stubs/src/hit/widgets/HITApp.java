// Replacement for hit.widgets.HITApp of the maker's library hit.*, which is not served.
package hit.widgets;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.Tracker;

/**
 * Application base that keeps the process-wide context, package manager, current orientation and
 * the screen's size in portrait.
 */
public class HITApp extends Application {
    public static Context context;
    public static PackageManager packageManager;
    public static int orientation;
    public static int SCREEN_DEFAULT_WIDTH;
    public static int SCREEN_DEFAULT_HEIGTH;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        packageManager = getPackageManager();
        orientation = getResources().getConfiguration().orientation;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SCREEN_DEFAULT_WIDTH = Math.min(metrics.widthPixels, metrics.heightPixels);
        SCREEN_DEFAULT_HEIGTH = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
