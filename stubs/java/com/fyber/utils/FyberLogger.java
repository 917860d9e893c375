/* Stand-in for the Fyber SDK's FyberLogger: the SDK's lines go to logcat (tag "Fyber") only
 * while logging is enabled. */
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
    private static boolean enabled = false;

    public static void enableLogging(boolean value) {
        enabled = value;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d("Fyber", tag + ": " + message);
        }
    }
}
