package com.velsavio.notifications.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.velsavio.notifications.MCPushNotification;

/**
 * Receives GCM push messages (com.google.android.c2dm.intent.RECEIVE, the message's data as
 * extras).
 */
public class MCGCMIntentService extends IntentService
{
    /**
     * IntentService runs onHandleIntent on a worker thread one intent at a time, so onMessage runs
     * there too.
     */
    public MCGCMIntentService()
    {
        super("MCGCMIntentService");
    }

    // GoogleCloudMessaging.register takes the sender ids itself; the service needs none of them.
    public static void setSenderIds(String[] ids)
    {
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The intent may be null when the system restarts the service; such intents, and ones
        // without extras, are ignored.
        if (intent != null && intent.getExtras() != null) {
            MCPushNotification.onMessage(this, intent.getExtras());
        }
    }
}
