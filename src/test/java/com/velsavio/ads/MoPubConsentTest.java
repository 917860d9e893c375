/*
 * Checks that a GDPR consent choice made before MoPubWrapper.init has finished is written to the
 * "MoPubPrivacy" preferences only once GameHost.idle() lets the start complete. Later choices are
 * written at once, and a debug line is logged only when the value changes.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoPubConsentTest {
    @Test
    public void consentGivenBeforeTheSdkFinishedIsAppliedThenAndLaterChangesAtOnce() {
        SharedPreferences privacy = GameHost.start().getSharedPreferences("MoPubPrivacy", 0);
        // Debug logging must be on, or the consent lines that mopub() reads at the end are not
        // written.
        MoPubWrapper.setLoggingDebug(true);
        MoPubWrapper.setUserConsentGDPR(true);
        MoPubWrapper.init("unit");
        assertFalse(privacy.contains("consent"));
        GameHost.idle();
        assertTrue(privacy.getBoolean("consent", false));

        ShadowLog.reset();
        MoPubWrapper.setUserConsentGDPR(false);
        assertFalse(privacy.getBoolean("consent", true));
        // Repeating the current value logs nothing, so only one "Consent revoked" is expected.
        MoPubWrapper.setUserConsentGDPR(false);
        MoPubWrapper.setUserConsentGDPR(true);
        assertTrue(privacy.getBoolean("consent", false));
        assertEquals(Arrays.asList("Consent revoked", "Consent granted"), MoPubInitTest.mopub());
    }
}
