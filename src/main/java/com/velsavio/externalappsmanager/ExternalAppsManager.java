package com.velsavio.externalappsmanager;

import android.app.Activity;

/**
 * Opens other apps for the game. The game only initialises it, and nothing reads it yet.
 */
public class ExternalAppsManager {

    /**
     * The activity is not kept.
     */
    public static void init(Activity activity) {
    }
}
