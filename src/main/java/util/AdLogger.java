/*
 * Thin static wrappers around android.util.Log at error, info and warn levels.
 */
package util;

import android.util.Log;

/** Log output of the ads code, under one tag. */
public final class AdLogger {
    private static final String TAG = "Ads";

    /**
     * This private constructor means only the static methods are used.
     */
    private AdLogger() {
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
