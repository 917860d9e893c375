/*
 * Checks MCAdjustWrapper against Adjust and AdjustPurchase fakes that record the config, session
 * resumes and pauses, tracked events and opened URLs. Each test starts the game through GameHost,
 * reads the fakes' counters or list sizes before acting, and compares only what changed, so
 * earlier records do not affect the checks. Engine callbacks are read from GameHost's log after
 * frames.
 */
package com.velsavio.mcuseracquisition;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.velsavio.GameHost;
import com.velsavio.soccerstart.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MCAdjustWrapperTest {

    /**
     * Before initialisation, a pause reaches Adjust but a resume does not; initialising counts one
     * resume, and later resumes count again.
     */
    @Test
    public void initializeInBothFormsAndResumeOnlyAfterIt() {
        SoccerStarsActivity activity = GameHost.start();
        int resumed = Adjust.getSessionsResumed(), paused = Adjust.getSessionsPaused();
        GameHost.controller().pause().resume();
        assertEquals(resumed, Adjust.getSessionsResumed());
        assertEquals(paused + 1, Adjust.getSessionsPaused());

        // In the two-argument form, "sandbox" selects the sandbox environment with verbose logging
        // for both SDKs.
        MCAdjustWrapper.initializeAdjustWithAppToken("tok", "sandbox");
        AdjustConfig config = Adjust.getConfig();
        assertSame(activity, config.getContext());
        assertEquals("tok", config.getAppToken());
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.getEnvironment());
        assertEquals(LogLevel.VERBOSE, config.getLogLevel());
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, AdjustPurchase.getConfig().getEnvironment());
        assertEquals(ADJPLogLevel.VERBOSE, AdjustPurchase.getConfig().getLogLevel());
        assertEquals(resumed + 1, Adjust.getSessionsResumed());
        GameHost.controller().pause().resume();
        assertEquals(resumed + 2, Adjust.getSessionsResumed());

        // In the seven-argument form, "Sandbox" with a capital S gives production and INFO
        // logging. The five numbers become the app secret, and initialising again adds no resume.
        MCAdjustWrapper.initializeAdjustWithAppToken("tok2", "Sandbox", 1, 2, 3, 4, 5);
        config = Adjust.getConfig();
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, config.getEnvironment());
        assertEquals(LogLevel.INFO, config.getLogLevel());
        assertArrayEquals(new long[] {1, 2, 3, 4, 5}, config.getAppSecret());
        assertEquals(ADJPLogLevel.INFO, AdjustPurchase.getConfig().getLogLevel());
        assertEquals(resumed + 2, Adjust.getSessionsResumed());
    }

    @Test
    public void tracksEventsWithRevenueAndRefusesAMalformedOne() {
        GameHost.start();
        // Counting from n keeps earlier events out of the check.
        int n = Adjust.getEvents().size();
        MCAdjustWrapper.trackSimpleEvent("ev1");
        MCAdjustWrapper.trackRevenueEvent("ev2", "0.99", "EUR");
        try {
            // The amount is parsed as a decimal with a dot, so "0,99" throws NumberFormatException
            // and adds no event, leaving only two recorded.
            MCAdjustWrapper.trackRevenueEvent("ev3", "0,99", "EUR");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertEquals(n + 2, Adjust.getEvents().size());
        AdjustEvent simple = Adjust.getEvents().get(n), revenue = Adjust.getEvents().get(n + 1);
        assertEquals("ev1", simple.getEventToken());
        // A simple event carries no revenue.
        assertNull(simple.getRevenue());
        assertEquals("ev2", revenue.getEventToken());
        assertEquals(0.99, revenue.getRevenue(), 0);
        assertEquals("EUR", revenue.getCurrency());
    }

    /**
     * A start intent whose link has an adjust parameter reaches Adjust at launch. Later links are
     * forwarded only when the parameter has a value: empty and missing ones are dropped.
     */
    @Test
    public void deepLinkWithAnAdjustParameterReachesAdjust() {
        Uri link = Uri.parse("soccerstars://open?adjust=abc");
        int n = Adjust.getOpenedUrls().size();
        GameHost.start(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(Arrays.asList(link), Adjust.getOpenedUrls().subList(n, n + 1));

        MCAdjustWrapper.trackDeepLink("soccerstars://open?adjust=");
        MCAdjustWrapper.trackDeepLink("soccerstars://open?other=abc");
        MCAdjustWrapper.trackDeepLink("soccerstars://open?adjust=xyz");
        assertEquals(Arrays.asList(link, Uri.parse("soccerstars://open?adjust=xyz")), Adjust.getOpenedUrls().subList(n, Adjust.getOpenedUrls().size()));
    }

    @Test
    public void verifyPurchaseReachesTheEngineWithItsStateWord() {
        GameHost.start();
        MCAdjustWrapper.verifyPurchase("sku", "token", "payload", 1, 2, 3);
        // idle() alone does not deliver the result; it reaches the engine log only after the next
        // frame.
        GameHost.idle();
        // The fake's default answer appends state "notVerified", code 0 and message "not verified"
        // after the six echoed arguments.
        String notVerified = "purchaseVerified(\"sku\", \"token\", \"payload\", 1, 2, 3, \"notVerified\", 0, \"not verified\")";
        assertFalse(GameHost.engine().contains(notVerified));
        GameHost.frame();
        assertTrue(GameHost.engine().contains(notVerified));

        // Setting an answer changes the state word, code and message in the callback to "passed",
        // 200 and "ok".
        AdjustPurchase.setVerificationAnswer(ADJPVerificationState.ADJPVerificationStatePassed, 200, "ok");
        MCAdjustWrapper.verifyPurchase("sku", "token", "payload", 1, 2, 3);
        GameHost.idle();
        GameHost.frame();
        assertTrue(GameHost.engine().contains("purchaseVerified(\"sku\", \"token\", \"payload\", 1, 2, 3, \"passed\", 200, \"ok\")"));
    }
}
