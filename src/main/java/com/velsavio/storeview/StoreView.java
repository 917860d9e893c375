package com.velsavio.storeview;

import android.app.Activity;

/**
 * Shows store pages over the game. The game only initialises it, and nothing reads it yet.
 */
public class StoreView {

    /**
     * The body is empty, so calling init any number of times, at any point, has no effect.
     */
    public static void init(Activity activity) {
    }
}
