/*
 * Tests FyberWrapper's rewarded-video flow: request, present, the video activity's result and the
 * callbacks that reach the engine as log lines. Each test begins with the activity running, the
 * SDK started and the network answering that a video is available.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fyber.RewardedVideoActivity;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.testsuite.TestSuiteActivity;
import com.velsavio.GameHost;
import com.velsavio.nativeJNI.cocojava;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FyberWrapperTest {
    private cocojava activity;

    @Before
    public void startTheSdk() {
        activity = GameHost.start();
        FyberWrapper.init("", "token", "player"); // the first start fails (no app id); later ones are no-ops
        GameHost.idle();
        FyberWrapper.init("app", "token", "player");
        GameHost.idle();
        // Makes requests find a video; a test can switch it to false before requesting.
        RewardedVideoRequester.setNetworkAnswer(true);
    }

    /**
     * Idles so the wrapper's UI-thread work runs, then plays a frame so callbacks queued for the
     * engine are logged; returns the whole log since start, not only this request's lines.
     */
    private List<String> request(String placementId, java.util.Map<String, String> parameters) {
        FyberWrapper.requestRewardedVideo(placementId, parameters);
        GameHost.idle();
        GameHost.frame();
        return GameHost.engine();
    }

    /**
     * Returns null when presenting started no activity.
     */
    private ShadowActivity.IntentForResult present() {
        FyberWrapper.presentRewardedVideo();
        GameHost.idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aRequestedVideoIsShownOnceAndHowItEndedReachesTheEngine() {
        assertTrue(request("menu", null).contains("nativeOnRewardedVideoAvailable()"));
        ShadowActivity.IntentForResult video = present();
        assertEquals(RewardedVideoActivity.class.getName(), video.intent.getComponent().getClassName());
        assertEquals(FyberWrapper.REQUEST_CODE, video.requestCode);
        // The video was used up by the first present, so a second starts nothing.
        assertNull(present());

        // The result goes through the activity's onActivityResult, which hands it to the lifecycle
        // listeners.
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK,
                new Intent().putExtra(RewardedVideoActivity.ENGAGEMENT_STATUS, RewardedVideoActivity.CLOSE_FINISHED));
        // Without this frame the close callback would not yet be in the engine log.
        GameHost.frame();
        // once, although a failed start came first
        assertEquals(Collections.singletonList("nativeOnRewardedVideoClosed(\"CLOSE_FINISHED\")"),
                filter(GameHost.engine(), "nativeOnRewardedVideoClosed"));
    }

    @Test
    public void noVideoReachesTheEngineAndLeavesNothingToShow() {
        RewardedVideoRequester.setNetworkAnswer(false);
        assertTrue(request(null, null).contains("nativeOnRewardedVideoNotAvailable()"));
        assertNull(present());
    }

    @Test
    public void placementAndParametersGoWithTheRequestOnlyWhenGiven() {
        // An empty placement id and an empty map: no placement extra is set, yet the parameters
        // extra is still present as an empty map.
        request("", Collections.<String, String>emptyMap());
        Intent plain = present().intent;
        assertFalse(plain.hasExtra(RewardedVideoActivity.EXTRA_PLACEMENT_ID));
        assertEquals(new HashMap<String, String>(), plain.getSerializableExtra(RewardedVideoActivity.EXTRA_PARAMETERS));

        request("shop", Collections.singletonMap("level", "3"));
        Intent placed = present().intent;
        assertEquals("shop", placed.getStringExtra(RewardedVideoActivity.EXTRA_PLACEMENT_ID));
        assertEquals(Collections.singletonMap("level", "3"), placed.getSerializableExtra(RewardedVideoActivity.EXTRA_PARAMETERS));
    }

    @Test
    public void onlyTheVideosResultReachesTheEngineAndOneWithoutStatusCountsAsAborted() {
        // A result with another request code is ignored even with an ERROR status, and the video's
        // own result with no data is reported as CLOSE_ABORTED.
        activity.onActivityResult(FyberWrapper.REQUEST_CODE + 1, Activity.RESULT_OK,
                new Intent().putExtra(RewardedVideoActivity.ENGAGEMENT_STATUS, RewardedVideoActivity.ERROR));
        activity.onActivityResult(FyberWrapper.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        GameHost.frame();
        assertEquals(Collections.singletonList("nativeOnRewardedVideoClosed(\"CLOSE_ABORTED\")"),
                filter(GameHost.engine(), "nativeOnRewardedVideoClosed"));
    }

    @Test
    public void anUpdatedUserIdGoesWithTheNextVideo() {
        // The new id replaces the one given to init.
        FyberWrapper.updateUserId("player2");
        request(null, null);
        assertEquals("player2", present().intent.getStringExtra(RewardedVideoActivity.EXTRA_USER_ID));
    }

    @Test
    public void theTestSuiteScreenOpens() {
        FyberWrapper.showTestSuiteUI();
        GameHost.idle();
        assertEquals(TestSuiteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Keeps, in order, the lines that start with name, so a test can count one callback among all
     * the engine's lines.
     */
    private static List<String> filter(List<String> lines, String name) {
        List<String> out = new java.util.ArrayList<String>();
        for (String line : lines) {
            if (line.startsWith(name)) {
                out.add(line);
            }
        }
        return out;
    }
}
