package com.velsavio.externalappsmanager;

import android.app.Activity;

/**
 * Keeps the activity that other apps are opened from.
 */
public class ExternalAppsManager {

    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
