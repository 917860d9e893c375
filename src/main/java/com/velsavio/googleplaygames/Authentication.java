/*
 * Signs the player in to Google Play Games through one shared GoogleApiClient and reports sign-in,
 * sign-out and server auth code results to native code by callback handles. logIn builds the
 * client through init, stores the callback and connects. ConnectionListener then reports success,
 * opens a resolution screen through IntentManager or reports failure, and IntentManager routes
 * that screen's result back to onSignInActivityResult. ActivityListener disconnects when the
 * activity stops and reconnects on the next start. Native callbacks are queued on the Main
 * context.
 */
package com.velsavio.googleplaygames;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

/**
 * Owns the single GoogleApiClient and the sign-in state machine. signInProgress is STATE_DEFAULT,
 * STATE_SIGN_IN (user asked to sign in, so errors may be resolved with UI) or STATE_IN_PROGRESS
 * (a resolution activity is on screen).
 */
public class Authentication {
    /**
     * Built once by init and then kept. It is null until init or logIn runs, which is why
     * isLoggedIn and logOut check for null.
     */
    private static GoogleApiClient googleApiClient = null;
    private static int signInProgress = Authentication.STATE_DEFAULT;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Native handle for the pending logIn, where 0 means none. onLoginResult clears it after
     * queuing a single report.
     */
    private static long loginCallback = 0;
    /**
     * Set only by onStop when it disconnects a connected client, so onStart reconnects only a
     * session that the stop interrupted.
     */
    private static boolean connectOnStart = false;

    /**
     * The synchronized null check means concurrent callers build one client and register one
     * ActivityListener.
     */
    public static synchronized void init() {
        if (googleApiClient == null) {
            ConnectionListener connectionListener = new ConnectionListener();
            // One ConnectionListener receives both the connect and the failure callbacks for the
            // Games API with the games, profile and email scopes.
            googleApiClient = new GoogleApiClient.Builder(Velsavio.getActivity()).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).addConnectionCallbacks(connectionListener).addOnConnectionFailedListener(connectionListener).addApi(Games.API, Games.GamesOptions.builder().build()).addScope(Games.SCOPE_GAMES).addScope(new Scope(Scopes.PROFILE)).addScope(new Scope(Scopes.EMAIL)).build();
            ActivityListener activityListener = new ActivityListener();
            Velsavio.addListener(activityListener);
        }
    }

    static void onSignInActivityResult(int resultCode, Intent data) {
        // On success we go back to STATE_SIGN_IN so a further resolvable error can open UI again.
        // On cancel we go to STATE_DEFAULT, so the reconnect below reports failure instead of
        // reopening the sign-in screen.
        if (resultCode == Activity.RESULT_OK) {
            signInProgress = STATE_SIGN_IN;
        } else {
            signInProgress = STATE_DEFAULT;
        }
        if (!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnects and then tells native code that the user logged out. It is reached from the
     * games screen paths in Achievements and IntentManager.
     */
    static void onGamesUISignOut() {
        logOut();
        onUserLogOut();
    }

    private static class ActivityListener extends AbstractActivityListener {
        private ActivityListener() {
        }

        @Override
        public void onStart() {
            if (Authentication.connectOnStart) {
                Authentication.connectOnStart = false;
                Authentication.googleApiClient.connect();
            }
        }

        @Override
        public void onStop() {
            // A client that is still connecting or not connected is not marked, so it is not
            // reconnected on start.
            if (Authentication.googleApiClient.isConnected()) {
                Authentication.connectOnStart = true;
                Authentication.googleApiClient.disconnect();
            }
        }
    }

    private static class ConnectionListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private ConnectionListener() {
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Authentication.onLoginResult(true);
            // Back in STATE_DEFAULT, a later failure, such as after the reconnect in onStart, can
            // show at most an error dialog and never sign-in UI.
            Authentication.signInProgress = STATE_DEFAULT;
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Authentication.googleApiClient.connect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // An unavailable API fails the login without showing a dialog or attempting
            // resolution.
            if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
                Authentication.onLoginResult(false);
                return;
            }
            // While a resolution activity is open, more failures are ignored. The result arrives
            // later through onSignInActivityResult.
            if (Authentication.signInProgress != STATE_IN_PROGRESS) {
                // Example: a failure in STATE_DEFAULT, as on the automatic reconnect in onStart,
                // skips resolution and just reports false.
                PendingIntent signInIntent = result.getResolution();
                if (Authentication.signInProgress == STATE_SIGN_IN) {
                    resolveSignInError(result, signInIntent);
                } else {
                    showSignInErrorDialog(result.getErrorCode());
                    Authentication.onLoginResult(false);
                }
            }
        }

        /**
         * The state is set to STATE_IN_PROGRESS before the screen starts, so it holds while the
         * screen is open. If sending fails, the state returns to STATE_SIGN_IN and the client
         * reconnects, and a new failure can lead back here. With no resolution, the state resets
         * and the login fails.
         */
        private void resolveSignInError(ConnectionResult result, PendingIntent signInIntent) {
            if (signInIntent != null) {
                try {
                    Authentication.signInProgress = STATE_IN_PROGRESS;
                    IntentManager.startSignInIntent(signInIntent);
                    return;
                } catch (IntentSender.SendIntentException e) {
                    Authentication.signInProgress = STATE_SIGN_IN;
                    Authentication.googleApiClient.connect();
                    return;
                }
            }
            Authentication.signInProgress = STATE_DEFAULT;
            showSignInErrorDialog(result.getErrorCode());
            Authentication.onLoginResult(false);
        }

        private void showSignInErrorDialog(int errorCode) {
            // Only a missing, outdated or disabled Play Services gets its error dialog. Other codes
            // fail silently.
            switch (errorCode) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(Velsavio.getActivity(), errorCode, IntentManager.RC_SIGN_IN_ERROR_DIALOG);
                    errorDialog.show();
                    return;
                default:
                    return;
            }
        }
    }

    public static boolean isLoggedIn() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    static GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * init runs first so that the client exists. A new callback replaces any pending one even
     * while a connect is under way, and that attempt then reports to the new callback.
     * signInProgress is raised only when a new connect starts.
     */
    public static void logIn(long callback) {
        init();
        loginCallback = callback;
        if (!googleApiClient.isConnecting()) {
            signInProgress = STATE_SIGN_IN;
            googleApiClient.connect();
        }
    }

    public static void logOut() {
        // Sends no native callback. onGamesUISignOut adds the logout report.
        if (googleApiClient != null && !googleApiClient.isConnecting() && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Runs on a new thread because await blocks until the server answers. If the client is missing
     * or disconnected, the status fails or an exception is thrown, the result is false with an
     * empty code.
     */
    public static void fetchAuthCode(final String clientId, final long callback) {
        new Thread() {
            @Override
            public void run() {
                boolean result = false;
                String code = null;
                try {
                    if (Authentication.googleApiClient != null && Authentication.googleApiClient.isConnected()) {
                        Games.GetServerAuthCodeResult authCodeResult = Games.getGamesServerAuthCode(Authentication.googleApiClient, clientId).await();
                        if (authCodeResult.getStatus().isSuccess()) {
                            code = authCodeResult.getCode();
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Authentication.onFetchAuthCodeResult(callback, result, code);
            }
        }.start();
    }

    /**
     * The handle is copied and cleared before queuing, so a second result for the same login finds
     * 0 and is dropped.
     */
    private static void onLoginResult(boolean result) {
        if (loginCallback != 0) {
            final long currentCallback = loginCallback;
            final boolean finalResult = result;
            loginCallback = 0L;
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run() {
                    Authentication.nativeOnLoginResult(currentCallback, finalResult);
                }
            });
        }
    }

    /**
     * A zero handle queues nothing. A null code becomes an empty string.
     */
    private static void onFetchAuthCodeResult(long callback, final boolean result, final String code) {
        if (callback != 0) {
            final long currentCallback = callback;
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run() {
                    Authentication.nativeOnFetchAuthCodeResult(currentCallback, result, code != null ? code : "");
                }
            });
        }
    }

    private static void onUserLogOut() {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                Authentication.nativeOnUserLogOut();
            }
        });
    }

    private static native void nativeOnFetchAuthCodeResult(long callback, boolean success, String authCode);

    private static native void nativeOnLoginResult(long callback, boolean success);

    private static native void nativeOnUserLogOut();
}
