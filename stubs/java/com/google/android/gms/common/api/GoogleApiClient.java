/* Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): the
 * app's connection to the Games service. connect() answers later on the main looper: with a
 * signed-in player it calls onConnected; without one, onConnectionFailed with SIGN_IN_REQUIRED and
 * a resolution PendingIntent that opens the sign-in screen. Apis, scopes and popup gravity are
 * accepted as given; the stand-in grants them all and shows no popups.
 * Only tests call setSignedInPlayer and setConnectionError, to put the device's account in a
 * state; the user finishing the sign-in screen is a test that sets a player, then returns OK. */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    private static Player signedInPlayer = null;
    private static int connectionError = 0;

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            answerConnect();
        }
    };
    private boolean connecting = false;
    private Player player = null;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGravityForPopups(int gravity) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks, failedListeners);
        }
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks, List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
    }

    /** Tests only: the player signed in on the device, or null for none. */
    public static void setSignedInPlayer(Player player) {
        signedInPlayer = player;
    }

    /** Tests only: the error code that every connect fails with, or 0 for none. */
    public static void setConnectionError(int errorCode) {
        connectionError = errorCode;
    }

    public void connect() {
        if (connecting || player != null) {
            return;
        }
        connecting = true;
        handler.post(answer);
    }

    private void answerConnect() {
        connecting = false;
        int error = connectionError != 0 ? connectionError : signedInPlayer == null ? ConnectionResult.SIGN_IN_REQUIRED : 0;
        if (error == 0) {
            player = signedInPlayer;
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
            return;
        }
        PendingIntent resolution = null;
        if (error == ConnectionResult.SIGN_IN_REQUIRED) {
            Intent signIn = new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
            resolution = PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE);
        }
        ConnectionResult result = new ConnectionResult(error, resolution);
        for (OnConnectionFailedListener listener : failedListeners) {
            listener.onConnectionFailed(result);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(answer);
        connecting = false;
        player = null;
    }

    public boolean isConnected() {
        return player != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** For the Games stand-in: the player this client is connected as, or null. */
    public Player getConnectedPlayer() {
        return player;
    }
}
