/* Stand-in for Google Cloud Messaging's client (play-services-gcm): register makes this
 * installation's registration id, the same one on every call, or fails like the real one when no
 * sender is given or the service cannot be reached. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    private static GoogleCloudMessaging instance;
    private static boolean available = true;

    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Tests only: whether the service can be reached. */
    public static void setAvailable(boolean value)
    {
        available = value;
    }

    public synchronized String register(String... senderIds) throws IOException
    {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (!available) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID();
        }
        return registrationId;
    }
}
