// Stand-in for the Facebook SDK's FacebookSdk: the SDK's settings (application id, Graph API
// version, the application context that sdkInitialize gives it). Graph API requests go to
// https://graph.facebook.com unless a test points them at a local server with setGraphApiHost.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile String graphApiVersion;
    private static volatile String graphApiHost = "https://graph.facebook.com";

    public static void sdkInitialize(Context context) {
        // Unlike the SDK, this reads no application id from the manifest, so set it with
        // setApplicationId.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }

    public static String getGraphApiVersion() {
        return graphApiVersion;
    }

    /** This stand-in keeps no token cache of an older SDK, so there is nothing to upgrade. */
    public static void setLegacyTokenUpgradeSupported(boolean supported) {
    }

    /** Only tests call this: the scheme, host and port that Graph API requests go to. */
    public static void setGraphApiHost(String host) {
        graphApiHost = host;
    }

    static String getGraphApiHost() {
        return graphApiHost;
    }
}
