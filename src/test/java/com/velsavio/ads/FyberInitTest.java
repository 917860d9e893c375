/*
 * Checks that FyberWrapper accepts an init with an empty app id and reports the failed start to
 * the engine on the next request, then that a later init starts the SDK and the first successful
 * init's user id stays when a second follows.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fyber.RewardedVideoActivity;
import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FyberInitTest {
    @Test
    public void aFailedStartIsTriedAgainAndTheFirstStartStays() {
        Activity activity = GameHost.start();
        // init returns true even though the empty app id makes the start fail.
        assertTrue(FyberWrapper.init("", "token", "nobody"));
        GameHost.idle();
        FyberWrapper.requestRewardedVideo(null, null);
        GameHost.idle();
        // The frame lets the queued error callback reach the engine log.
        GameHost.frame();
        assertTrue(GameHost.engine().contains("nativeOnRewardedVideoRequestError(\"The SDK was not started\")"));

        FyberWrapper.init("app1", "token", "player1");
        // Ignored: the video below still carries player1.
        FyberWrapper.init("app2", "token", "player2");
        GameHost.idle();
        FyberWrapper.requestRewardedVideo(null, null);
        GameHost.idle();
        GameHost.frame();
        assertTrue(GameHost.engine().contains("nativeOnRewardedVideoAvailable()"));
        FyberWrapper.presentRewardedVideo();
        GameHost.idle();
        Intent video = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("player1", video.getStringExtra(RewardedVideoActivity.EXTRA_USER_ID));
    }
}
