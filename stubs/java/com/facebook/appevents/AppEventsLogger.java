// Stand-in for the Facebook SDK's AppEventsLogger. activateApp gives the SDK the application
// (sdkInitialize); no analytics service stands here, so no activation event is sent.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
    }
}
