package com.velsavio.framework;

/**
 * Where Velsavio.queueEvent runs a Runnable: Main is the engine's own queue, run on the GL thread
 * at the next frame; GlThread is the GL view's queue; AndroidUi is the main looper.
 */
public enum ThreadingContext {
    /**
     * The ad listeners use this one to reach native code.
     */
    Main,
    GlThread,
    /**
     * IabHelper's listeners are called through this one.
     */
    AndroidUi
}
