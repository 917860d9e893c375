/*
 * Drives Google Play Games sign-in, achievements, player and auth-code fetches, and sharing,
 * through Authentication, Achievements, Players and Social. GoogleApiClient's static setters
 * choose the connection error and the signed-in player, and the engine lines show each outcome.
 * Login results arrive after GameHost.idle() and a frame. Player and auth-code results need
 * repeated frames, because they are produced off the test thread.
 */
package com.velsavio.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.velsavio.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The client and its listeners are static, as on a device: each test starts logged out. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    /**
     * The image URL carries a query that the player fetch is expected to strip.
     */
    private static final Player ANN = new Player("p1", "Ann", "https://img.example/p1.png?sz=96");
    private Activity activity;

    @Before
    public void setUp() {
        activity = GameHost.start();
        Authentication.logOut();
        // 0 means no connection error, so logIn succeeds unless a test sets one.
        GoogleApiClient.setConnectionError(0);
        GoogleApiClient.setSignedInPlayer(ANN);
    }

    /**
     * Runs pending work, then a frame, so the login result reaches the engine.
     */
    private void logIn(long callback) {
        Authentication.logIn(callback);
        GameHost.idle();
        GameHost.frame();
    }

    /** Runs frames until the engine has a line starting with prefix (the work ran on its own thread). */
    private static String frameUntil(String prefix) throws InterruptedException {
        // Unlike the Facebook helpers, this scans all engine lines without filtering and plays a
        // frame before each check, for up to 500 tries with a 10 ms sleep between them.
        for (int i = 0; i < 500; i++) {
            GameHost.frame();
            for (String line : GameHost.engine()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no engine line " + prefix);
    }

    private Intent startedForResult(int requestCode) {
        // Asserts the request code the module used, so results can be matched to their screen.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void logInReportsSuccessAndLogOutDisconnects() {
        logIn(7);
        assertTrue(GameHost.engine().contains("nativeOnLoginResult(7, true)"));
        assertTrue(Authentication.isLoggedIn());
        Authentication.logOut();
        assertFalse(Authentication.isLoggedIn());
    }

    @Test
    public void signInScreenOkReconnectsAndCancelFails() {
        // With no signed-in player, logIn opens the sign-in screen instead of succeeding.
        GoogleApiClient.setSignedInPlayer(null);
        logIn(8);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, signIn.getAction());
        GoogleApiClient.setSignedInPlayer(ANN);
        // A player is available again before the OK arrives, so the reconnect succeeds and reports
        // true for callback 8.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        GameHost.idle();
        GameHost.frame();
        assertTrue(GameHost.engine().contains("nativeOnLoginResult(8, true)"));

        Authentication.logOut();
        GoogleApiClient.setSignedInPlayer(null);
        logIn(9);
        signIn = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        GameHost.idle();
        GameHost.frame();
        assertTrue(GameHost.engine().contains("nativeOnLoginResult(9, false)"));
        // A canceled sign-in fails without showing an error dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unavailableApiFailsSilentlyAndServiceErrorsShowTheDialog() {
        // API_UNAVAILABLE fails with no dialog, while SERVICE_VERSION_UPDATE_REQUIRED fails and
        // shows one.
        GoogleApiClient.setConnectionError(ConnectionResult.API_UNAVAILABLE);
        logIn(10);
        assertTrue(GameHost.engine().contains("nativeOnLoginResult(10, false)"));
        assertNull(ShadowDialog.getLatestDialog());

        GoogleApiClient.setConnectionError(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        logIn(11);
        assertTrue(GameHost.engine().contains("nativeOnLoginResult(11, false)"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stopDisconnectsAndStartReconnectsOnlyAfterALiveSession() {
        logIn(12);
        // Stopping the activity disconnects, and starting it again reconnects once pending work
        // has run.
        GameHost.controller().stop();
        assertFalse(Authentication.isLoggedIn());
        GameHost.controller().start();
        GameHost.idle();
        assertTrue(Authentication.isLoggedIn());

        // After an explicit logOut, the same stop and start do not reconnect.
        Authentication.logOut();
        GameHost.controller().stop();
        GameHost.controller().start();
        GameHost.idle();
        assertFalse(Authentication.isLoggedIn());
    }

    @Test
    public void achievementsUnlockAndGamesScreenSignOut() {
        logIn(13);
        // Both calls return true only while logged in; the unlock is visible in the stub after
        // GameHost.idle().
        assertTrue(Achievements.unlock("ach_first_goal"));
        assertTrue(Achievements.showUI());
        GameHost.idle();
        assertTrue(Games.Achievements.getUnlocked().contains("ach_first_goal"));
        Intent games = startedForResult(IntentManager.RC_SHOW_GAMES_UI);
        assertEquals(Games.Achievements.ACTION_SHOW_ACHIEVEMENTS, games.getAction());

        // A result code of 10001 from the games screen logs the player out and tells the engine
        // through nativeOnUserLogOut.
        shadowOf(activity).receiveResult(games, 10001, null);
        GameHost.frame();
        assertTrue(GameHost.engine().contains("nativeOnUserLogOut()"));
        assertFalse(Authentication.isLoggedIn());
        // After that logout, unlocking and showing the UI both return false.
        assertFalse(Achievements.unlock("ach_second"));
        assertFalse(Achievements.showUI());
    }

    @Test
    public void fetchCurrentPlayerGivesTheBareImageUrl() throws Exception {
        logIn(14);
        Players.fetchCurrentPlayer(15);
        // The "?sz=96" query is dropped, leaving the bare image URL.
        assertEquals("nativeOnFetchPlayerResult(15, true, \"p1\", \"Ann\", \"https://img.example/p1.png\")", frameUntil("nativeOnFetchPlayerResult(15,"));

        Authentication.logOut();
        Players.fetchCurrentPlayer(16);
        // When logged out, the fetch reports false with three empty strings.
        assertEquals("nativeOnFetchPlayerResult(16, false, \"\", \"\", \"\")", frameUntil("nativeOnFetchPlayerResult(16,"));
    }

    @Test
    public void fetchAuthCodeGivesACodeForTheClientId() throws Exception {
        logIn(17);
        Authentication.fetchAuthCode("client-1", 18);
        String line = frameUntil("nativeOnFetchAuthCodeResult(18, true, \"");
        // The code sits between the first and last double quote of the line.
        String code = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        // The code is URL-safe Base64 and decodes to the client id and the player id followed by
        // more text.
        assertTrue(new String(Base64.decode(code, Base64.URL_SAFE)).startsWith("client-1:p1:"));

        Authentication.logOut();
        Authentication.fetchAuthCode("client-1", 19);
        // When logged out, the fetch reports false with an empty code.
        assertEquals("nativeOnFetchAuthCodeResult(19, false, \"\")", frameUntil("nativeOnFetchAuthCodeResult(19,"));
    }

    @Test
    public void shareResultReachesTheEngineOnce() {
        // No login is needed for sharing. The text goes in EXTRA_TEXT of an ACTION_SEND started
        // with RC_SHARE.
        Social.shareOnGooglePlus(20, "Beat my score", "https://soccer.example/match/1");
        GameHost.idle();
        Intent share = startedForResult(IntentManager.RC_SHARE);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Beat my score", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        // The same result is delivered twice, yet the engine must see it only once.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        GameHost.frame();
        assertEquals(1, Collections.frequency(GameHost.engine(), "nativeOnShareResult(20, true)"));
    }
}
