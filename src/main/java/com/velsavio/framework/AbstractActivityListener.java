package com.velsavio.framework;

import android.content.Intent;

/**
 * Told of each lifecycle call of the running activity once added with Velsavio.addListener.
 */
public abstract class AbstractActivityListener {

    /**
     * Every hook is empty, so a listener overrides only the lifecycle calls it cares about.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}
