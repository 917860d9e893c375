/* Stand-in for the MoPub SDK's MoPubLog: the SDK's lines go to logcat (tag "MoPub") when their
 * level is at least the handler level (INFO until setSdkHandlerLevel changes it). */
package com.mopub.common.logging;

import android.util.Log;

import java.util.logging.Level;

public class MoPubLog {
    private static Level handlerLevel = Level.INFO;

    public static void setSdkHandlerLevel(Level level) {
        handlerLevel = level;
    }

    public static void log(Level level, String message) {
        if (level.intValue() >= handlerLevel.intValue()) {
            // Every passing level logs at info priority here; MoPub maps levels to logcat
            // priorities.
            Log.i("MoPub", message);
        }
    }
}
