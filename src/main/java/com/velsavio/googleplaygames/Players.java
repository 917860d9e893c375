/*
 * Fetches the signed-in player's ID, display name and profile image URL on a background thread.
 * The values go to native code through a callback handle queued on the Main context. When the
 * player is not signed in or a call throws, success is false.
 */
package com.velsavio.googleplaygames;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class Players {
    private static native void nativeOnFetchPlayerResult(long callback, boolean success, String playerId, String displayName, String imageUrl);

    public static void fetchCurrentPlayer(final long callback) {
        new Thread() {
            @Override
            public void run() {
                boolean result = false;
                String playerId = null;
                String playerName = null;
                String profileUrl = null;
                try {
                    if (Authentication.isLoggedIn()) {
                        Player player = Games.Players.getCurrentPlayer(Authentication.getGoogleApiClient());
                        playerId = player.getPlayerId();
                        playerName = player.getDisplayName();
                        profileUrl = Players.deparameterize(player.getHiResImageUrl());
                        // This is set only after all three reads succeed, so any throw above
                        // leaves the result false.
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Players.onFetchPlayerResult(callback, result, playerId, playerName, profileUrl);
            }
        }.start();
    }

    // Strips the query string ('?' onwards) from the URL.
    private static String deparameterize(String url) {
        if (url == null) {
            return null;
        }
        // lastIndexOf is used, so a URL with no '?' is returned unchanged.
        int stringIndex = url.lastIndexOf('?');
        // Example: in "a/b?c=1" the '?' is at index 3, so substring(0, 3) gives "a/b". For "a?b?c"
        // only the last part is cut, giving "a?b".
        if (stringIndex != -1) {
            return url.substring(0, stringIndex);
        }
        return url;
    }

    /**
     * A zero handle queues nothing. Null values become empty strings, so native code receives
     * three Strings.
     */
    private static void onFetchPlayerResult(long callback, final boolean result, final String playerId, final String displayName, final String profileImageUrl) {
        if (callback != 0) {
            final long currentCallback = callback;
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run() {
                    Players.nativeOnFetchPlayerResult(currentCallback, result, playerId != null ? playerId : "", displayName != null ? displayName : "", profileImageUrl != null ? profileImageUrl : "");
                }
            });
        }
    }
}
