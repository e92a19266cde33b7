/*
 * Writes messages to logcat under the single tag "app": log and logEvent at info level, logDebug
 * and debug at debug level.
 */
package cn.peldarel.adp.lib.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "app";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logEvent(String source, String event, String value) {
        Log.i(TAG, source + " " + event + " " + value);
    }
}
