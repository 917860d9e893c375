/* Stand-in for Google Play services' Games (com.google.android.gms.games): the Games API, its
 * scope and options, achievements, the current player and server auth codes, answered for the
 * player a GoogleApiClient is connected as. Unlocked achievement ids are kept for the process. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class Games {
    public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Achievements {
        public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
        private static final Set<String> unlocked = Collections.synchronizedSet(new LinkedHashSet<String>());

        private Achievements() {
        }

        /**
         * With no connection this stub silently drops the unlock; the real Games API throws
         * IllegalStateException for a client that is not connected.
         */
        public static void unlock(GoogleApiClient client, String id) {
            if (client.isConnected()) {
                unlocked.add(id);
            }
        }

        /** The ids unlocked so far, oldest first. */
        public static Set<String> getUnlocked() {
            return Collections.unmodifiableSet(unlocked);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage("com.google.android.gms");
        }
    }

    public static final class Players {
        private Players() {
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.getConnectedPlayer();
        }
    }

    public static final class GetServerAuthCodeResult {
        private final Status status;
        private final String code;

        private GetServerAuthCodeResult(Status status, String code) {
            this.status = status;
            this.code = code;
        }

        public Status getStatus() {
            return status;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * The code is the client id, the player id and a fresh nonce, Base64 (URL-safe), so each
     * request gets a new code that names the client id it was made for.
     */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        Player player = client.getConnectedPlayer();
        if (player == null) {
            return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(new Status(ConnectionResult.SIGN_IN_REQUIRED), null));
        }
        String grant = serverClientId + ":" + player.getPlayerId() + ":" + UUID.randomUUID();
        String code = Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(new Status(0), code));
    }
}
