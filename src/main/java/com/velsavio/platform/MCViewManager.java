package com.velsavio.platform;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

import java.util.ArrayList;
import java.util.List;

/**
 * The main layout: the GL view with the default view (splash) above it until the engine runs.
 */
public class MCViewManager {

    public interface MCViewManagerEventsListener {
        void onShowDefaultView(RelativeLayout defaultView);
    }

    /**
     * Pixels of the default display, refreshed each time createMainLayout runs.
     */
    public static int displayWidth;
    public static int displayHeight;

    private static RelativeLayout sMainLayout;
    private static RelativeLayout sDefaultView;
    /**
     * Not synchronized: add listeners and show the default view on the same thread.
     */
    private static final List<MCViewManagerEventsListener> sListeners = new ArrayList<MCViewManagerEventsListener>();

    /**
     * Builds the main layout around the GL view, with the default view above it.
     */
    public static RelativeLayout createMainLayout(Activity activity, View glView) {
        // A new main layout starts with no listeners from an earlier activity.
        sListeners.clear();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;

        sMainLayout = new RelativeLayout(activity);
        // Order matters: the default view, added second, is drawn above the GL view.
        sMainLayout.addView(glView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sDefaultView = new RelativeLayout(activity);
        sMainLayout.addView(sDefaultView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return sMainLayout;
    }

    public static RelativeLayout getMainLayout() {
        return sMainLayout;
    }

    /**
     * Null until createMainLayout has run.
     */
    public static RelativeLayout getDefaultView() {
        return sDefaultView;
    }

    public static void addListener(MCViewManagerEventsListener listener) {
        sListeners.add(listener);
    }

    public static void showDefaultView() {
        // A copy is walked, so a listener may add others without a
        // ConcurrentModificationException. Listeners added this way are first called the next
        // time.
        for (MCViewManagerEventsListener listener : new ArrayList<MCViewManagerEventsListener>(sListeners)) {
            listener.onShowDefaultView(sDefaultView);
        }
    }

    /**
     * Called on the GL thread once the engine runs: the default view goes, so the GL view shows.
     */
    public static void setContentToGl() {
        // Captured now, so the view current at this call is the one removed, even if sDefaultView
        // changes before the post runs.
        final RelativeLayout defaultView = sDefaultView;
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // Views may only be changed on the UI thread, hence the post.
                sMainLayout.removeView(defaultView);
            }
        });
    }
}
