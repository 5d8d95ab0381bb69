/*
 * Static logcat helpers that print only while enabled is true. It starts false.
 */
package app.util;

import android.util.Log;

/**
 * Debug log to show output at logcat
 */

public class DebugLog {

    public static boolean enabled;

    public static void debugLog(String message) {

        if (!enabled) return;
        // Logged at error level under one fixed tag.
        Log.e("SimpleCropView", message);
    }

    public static void debugError(String message, Throwable throwable) {

        if (!enabled) return;
        Log.e("SimpleCropView", message, throwable);
    }
}
