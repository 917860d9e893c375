/*
 * Starts the SDK with consent revoked before each test. It then checks that debug lines are
 * written only while debug logging is on and that each activity transition is logged once, in
 * order.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;

import com.velsavio.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MoPubWrapperTest {
    private String game;

    @Before
    public void startTheSdk() {
        game = GameHost.start().getClass().getSimpleName();
        MoPubWrapper.init("unit");
        GameHost.idle();
        // A known starting value makes the first toggle in a test a real change from false.
        MoPubWrapper.setUserConsentGDPR(false);
        // Drops the start-up lines, so each test's mopub() sees only its own output.
        ShadowLog.reset();
    }

    @Test
    public void debugLinesAreLoggedOnlyWithDebugLogging() {
        MoPubWrapper.setLoggingDebug(false);
        MoPubWrapper.setUserConsentGDPR(true);
        // With debug logging off, a real change from false to true still writes no line.
        assertEquals(Collections.emptyList(), MoPubInitTest.mopub());
        MoPubWrapper.setLoggingDebug(true);
        MoPubWrapper.setUserConsentGDPR(false);
        assertEquals(Collections.singletonList("Consent revoked"), MoPubInitTest.mopub());
        // Turns debug logging back off once the check is done.
        MoPubWrapper.setLoggingDebug(false);
    }

    @Test
    public void theLifecycleIsForwardedWithoutRepeats() {
        // Each of the five transitions is expected exactly once, in the order it happened.
        GameHost.controller().pause().stop().restart().resume();
        assertEquals(Arrays.asList("Lifecycle onPause " + game, "Lifecycle onStop " + game,
                "Lifecycle onRestart " + game, "Lifecycle onStart " + game, "Lifecycle onResume " + game),
                MoPubInitTest.mopub());
    }
}
