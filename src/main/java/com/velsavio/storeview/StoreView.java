package com.velsavio.storeview;

import android.app.Activity;

/**
 * Keeps the activity that store pages are shown over.
 */
public class StoreView {

    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
