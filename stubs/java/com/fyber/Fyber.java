/* Stand-in for the Fyber SDK's Fyber entry point (rewarded video ads, not served on Maven
 * Central). start() checks the app id as the SDK does and keeps the settings that requests and
 * the video screen use. */
package com.fyber;

import android.app.Activity;

public class Fyber {
    static Settings settings;
    private final String appId;
    private String userId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Settings start() {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("Fyber needs an app id to start");
        }
        settings = new Settings(appId, userId);
        return settings;
    }

    /** The started SDK's settings, or null before a successful start. */
    public static Settings getSettings() {
        return settings;
    }

    public static class Settings {
        final String appId;
        String userId;

        Settings(String appId, String userId) {
            this.appId = appId;
            this.userId = userId;
        }

        public void notifyUserOnCompletion(boolean notify) {
        }

        public void notifyUserOnReward(boolean notify) {
        }

        public void updateUserId(String userId) {
            this.userId = userId;
        }

        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
