package com.velsavio.platform;

/**
 * Application-wide state: a fatal error stops the renderer for good.
 */
public class MCApplication {

    /**
     * Volatile so that a flag set on one thread is seen on the others. Nothing here resets it.
     */
    private static volatile boolean sFatalErrorOccurred = false;

    public static boolean hasFatalErrorOccurred() {
        return sFatalErrorOccurred;
    }

    public static void setFatalErrorOccurred() {
        sFatalErrorOccurred = true;
    }
}
