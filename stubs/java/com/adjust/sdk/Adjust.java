/* Stand-in for the Adjust SDK's Adjust entry point (ad attribution, not served on Maven Central).
 * There is no attribution server: it keeps what the app tells it, for tests to read. */
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Only keeps the config, unlike the Adjust SDK, which starts tracking with it.
 */
public class Adjust {
    private static AdjustConfig config;
    private static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();
    private static final List<Uri> openedUrls = new ArrayList<Uri>();
    private static int sessionsResumed;
    private static int sessionsPaused;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        sessionsResumed++;
    }

    public static void onPause() {
        sessionsPaused++;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void appWillOpenUrl(Uri url) {
        openedUrls.add(url);
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static List<AdjustEvent> getEvents() {
        return events;
    }

    public static List<Uri> getOpenedUrls() {
        return openedUrls;
    }

    public static int getSessionsResumed() {
        return sessionsResumed;
    }

    public static int getSessionsPaused() {
        return sessionsPaused;
    }
}
