/*
 * Starts the sign-in, games and share screens under fixed request codes and routes each result to
 * Authentication or Social. Each start method first calls init, which registers one IntentManager
 * as an activity listener. Results are therefore received only after a screen has been started
 * through this class.
 */
package com.velsavio.googleplaygames;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

public class IntentManager extends AbstractActivityListener {
    private static boolean initialized = false;
    public static int RC_SIGN_IN = 8001;
    public static int RC_SIGN_IN_ERROR_DIALOG = 8002;
    public static int RC_SHOW_GAMES_UI = 8003;
    public static int RC_SHARE = 8004;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than these four are ignored. The error dialog's code is accepted but
        // does nothing.
        if (requestCode == RC_SIGN_IN) {
            Authentication.onSignInActivityResult(resultCode, data);
        } else if (requestCode == RC_SIGN_IN_ERROR_DIALOG) {
        } else {
            if (requestCode == RC_SHOW_GAMES_UI) {
                // On the games screen, only this result code counts as a sign-out. Any other
                // result is ignored.
                if (resultCode == 10001) {
                    Authentication.onGamesUISignOut();
                }
            } else if (requestCode == RC_SHARE) {
                Social.onShareActivityResult(resultCode, data);
            }
        }
    }

    /**
     * The flag keeps registration to one listener, so no result is handled twice.
     */
    private static synchronized void init() {
        if (!initialized) {
            Velsavio.addListener(new IntentManager());
            initialized = true;
        }
    }

    static synchronized void startSignInIntent(PendingIntent intent) throws IntentSender.SendIntentException {
        init();
        Velsavio.getActivity().startIntentSenderForResult(intent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
    }

    static synchronized void startShowGamesUIIntent(Intent intent) {
        init();
        Velsavio.getActivity().startActivityForResult(intent, RC_SHOW_GAMES_UI);
    }

    static synchronized void startShareIntent(Intent intent) {
        init();
        Velsavio.getActivity().startActivityForResult(intent, RC_SHARE);
    }
}
