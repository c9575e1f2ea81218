// Replacement for hit.util.DebugLog of the maker's library hit.*, which is not served.
package hit.util;

import android.util.Log;

/**
 * Logs to android.util.Log under one tag; with arguments the message is a String.format pattern.
 */
public class DebugLog {
    private static final String TAG = "applock";

    private static String format(String message, Object... args) {
        return args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }
}
