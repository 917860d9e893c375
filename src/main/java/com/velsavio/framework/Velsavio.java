package com.velsavio.framework;

import com.velsavio.nativeJNI.cocojava;

import java.util.ArrayList;
import java.util.List;

/**
 * The running game activity, its event queues and the listeners of its lifecycle.
 */
public final class Velsavio {

    /**
     * This stays null until setActivity runs.
     */
    private static cocojava sActivity = null;
    private static final List<AbstractActivityListener> sListeners = new ArrayList<AbstractActivityListener>();

    private Velsavio() {
    }

    public static cocojava getActivity() {
        return sActivity;
    }

    public static void setActivity(cocojava activity) {
        sActivity = activity;
    }

    public static void queueEvent(ThreadingContext context, Runnable runnable) {
        // This needs setActivity first: while sActivity is null this throws NullPointerException.
        sActivity.queueEvent(context, runnable);
    }

    public static void addListener(AbstractActivityListener listener) {
        // The lock keeps adding and the copy in getListeners from overlapping.
        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }

    /**
     * A copy, so that a listener may add another while the list is walked.
     */
    public static List<AbstractActivityListener> getListeners() {
        synchronized (sListeners) {
            return new ArrayList<AbstractActivityListener>(sListeners);
        }
    }
}
