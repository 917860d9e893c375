/*
 * Unlocks achievements and opens the achievements screen for the signed-in Play Games player. Each
 * method checks the login, queues the Games call on the AndroidUi context and returns whether it
 * queued anything. The queued task checks the login again because the client can disconnect before
 * it runs. A failure while opening the screen is handled as a sign-out.
 */
package com.velsavio.googleplaygames;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class Achievements {
    public static boolean unlock(final String achievementId) {
        if (!Authentication.isLoggedIn()) {
            return false;
        }
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                try {
                    if (Authentication.isLoggedIn()) {
                        Games.Achievements.unlock(Authentication.getGoogleApiClient(), achievementId);
                    }
                } catch (Exception e) {
                }
            }
        });
        // True means only that the unlock was queued. The result of the unlock itself is never
        // reported.
        return true;
    }

    public static boolean showUI() {
        if (!Authentication.isLoggedIn()) {
            return false;
        }
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                try {
                    if (Authentication.isLoggedIn()) {
                        Intent intent = Games.Achievements.getAchievementsIntent(Authentication.getGoogleApiClient());
                        IntentManager.startShowGamesUIIntent(intent);
                    }
                } catch (Exception e) {
                    Authentication.onGamesUISignOut();
                }
            }
        });
        return true;
    }
}
