/*
 * Forwards error logs to Android's Log.e only if isLoggable allows, which it never does.
 */
package app.sync;

import android.util.Log;

public class DebugLog {
    // Logging is switched off.
    private static boolean isLoggable() {
        return false;
    }

    public static void logError(String tag, String message) {
        if (isLoggable()) {
            Log.e(tag, message);
        }
    }
}
