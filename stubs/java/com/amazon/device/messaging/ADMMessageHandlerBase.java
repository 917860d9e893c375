/* Stand-in for Amazon Device Messaging's handler service base: ADM starts the app's handler with a
 * registration intent (the new registration id) or a message intent (the message's data as
 * extras), and this base hands them to onRegistered and onMessage. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
    public static final String REGISTRATION_ACTION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String RECEIVE_ACTION = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    public ADMMessageHandlerBase(String name)
    {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        // Only registration and messages here; Amazon's base also calls onRegistrationError and
        // onUnregistered.
        if (REGISTRATION_ACTION.equals(intent.getAction())) {
            onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (RECEIVE_ACTION.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);
}
