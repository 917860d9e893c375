/*
 * Checks that lifecycle states the wrapper replays when the SDK starts are not forwarded again
 * when the activity next reaches them. Later real transitions are still forwarded.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;

import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MoPubLifecycleGuardTest {
    @Test
    public void aStartAndResumeReplayedByInitAreNotForwardedAgain() {
        String game = GameHost.start().getClass().getSimpleName();
        MoPubWrapper.init("unit");
        // Pause and stop come before GameHost.idle() lets the SDK start, and the expected list
        // shows neither is logged.
        GameHost.controller().pause().stop();
        GameHost.idle();
        assertEquals(Arrays.asList("Lifecycle onCreate " + game, "Lifecycle onStart " + game,
                "Lifecycle onResume " + game, "SDK initialized"), MoPubInitTest.mopub());

        ShadowLog.reset();
        GameHost.controller().restart().resume();
        // Restart and resume after that stop produce no line; only the following pause and resume
        // do.
        assertEquals(Collections.emptyList(), MoPubInitTest.mopub());
        GameHost.controller().pause().resume();
        assertEquals(Arrays.asList("Lifecycle onPause " + game, "Lifecycle onResume " + game), MoPubInitTest.mopub());
    }
}
