package com.velsavio.notifications.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.velsavio.notifications.MCPushNotification;

/**
 * Receives GCM push messages (com.google.android.c2dm.intent.RECEIVE, the message's data as
 * extras). MCNotification.registerGCM hands it the sender ids the app registered with.
 */
public class MCGCMIntentService extends IntentService
{
    private static String[] senderIds = new String[0];

    public MCGCMIntentService()
    {
        super("MCGCMIntentService");
    }

    public static void setSenderIds(String[] ids)
    {
        senderIds = ids;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null && intent.getExtras() != null) {
            MCPushNotification.onMessage(this, intent.getExtras());
        }
    }
}
