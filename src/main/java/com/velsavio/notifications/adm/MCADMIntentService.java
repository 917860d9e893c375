/*
 * Receives ADM callbacks: the registration id is kept in a static field for later reads, and each
 * push message's extras go to MCPushNotification.
 */
package com.velsavio.notifications.adm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.velsavio.notifications.MCPushNotification;

/**
 * ADM's message handler: ADM hands it the registration id and the push messages.
 */
public class MCADMIntentService extends ADMMessageHandlerBase
{
    /**
     * Starts as "" until ADM registers; static, so every instance and caller share it.
     */
    private static String registrationID = "";

    public MCADMIntentService()
    {
        super("MCADMIntentService");
    }

    public static void setRegistrationID(String id)
    {
        registrationID = id;
    }

    public static String getRegistrationID()
    {
        return registrationID;
    }

    @Override
    protected void onRegistered(String registrationId)
    {
        setRegistrationID(registrationId);
    }

    @Override
    protected void onMessage(Intent intent)
    {
        // A message without extras is dropped.
        if (intent.getExtras() != null) {
            MCPushNotification.onMessage(this, intent.getExtras());
        }
    }
}
