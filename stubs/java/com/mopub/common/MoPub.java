/* Stand-in for the MoPub SDK's MoPub entry point (ads, not served on Maven Central).
 * initializeSdk finishes on the main looper and then calls its listener; the activity lifecycle
 * calls are kept in the SDK's log (MoPubLog, INFO). */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.logging.Level;

public class MoPub {
    private static boolean initialized = false;
    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(final Context context, final SdkConfiguration configuration,
            final SdkInitializationListener listener) {
        MoPubLog.log(Level.FINE, "Initializing the SDK with ad unit " + configuration.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                personalInfoManager = new PersonalInfoManager(context);
                initialized = true;
                MoPubLog.log(Level.INFO, "SDK initialized");
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** null until the SDK has finished initializing. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public static void onRestart(Activity activity) {
        lifecycle("onRestart", activity);
    }

    public static void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public static void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public static void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
    }

    /**
     * The lifecycle calls only write a log line in this stub; the MoPub SDK also forwards them to
     * its registered lifecycle listeners, such as mediated ad networks.
     */
    private static void lifecycle(String call, Activity activity) {
        MoPubLog.log(Level.INFO, "Lifecycle " + call + " " + activity.getClass().getSimpleName());
    }
}
