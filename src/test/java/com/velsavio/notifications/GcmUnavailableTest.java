/*
 * Makes GoogleCloudMessaging report GCM as unavailable before the game starts, then checks that
 * the failed registration leaves MCNotification with an empty id rather than null.
 */
package com.velsavio.notifications;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmUnavailableTest {
    @Test
    public void registrationFailureGivesEmptyId() {
        GoogleCloudMessaging.setAvailable(false);
        GameHost.start();
        assertEquals("", MCNotification.getGCMRegistrationID());
    }
}
