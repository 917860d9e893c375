/*
 * Verifies that MoPubWrapper.init returns true at once but the SDK reports initialized only after
 * GameHost.idle(). A second init neither fails nor starts it again. The shared mopub() helper
 * reads back what the wrapper logged.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoPubInitTest {
    /**
     * Collects, in order, the messages Robolectric captured under the "MoPub" tag since the last
     * ShadowLog.reset(); the other MoPub tests compare against it.
     */
    static List<String> mopub() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void theSdkStartsOnceOnTheMainLooper() {
        Activity activity = GameHost.start();
        assertTrue(MoPubWrapper.init("unit"));
        assertFalse(MoPubWrapper.isInitialized());
        GameHost.idle();
        assertTrue(MoPubWrapper.isInitialized());

        assertTrue(MoPubWrapper.init("unit"));
        GameHost.idle();
        String game = activity.getClass().getSimpleName();
        // The create, start and resume that happened before init are logged once, ahead of "SDK
        // initialized", and the second init adds no line.
        assertEquals(Arrays.asList("Lifecycle onCreate " + game, "Lifecycle onStart " + game,
                "Lifecycle onResume " + game, "SDK initialized"), mopub());
    }
}
