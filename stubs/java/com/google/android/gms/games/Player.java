/* Stand-in for Google Play services' Player (com.google.android.gms.games): a Play Games
 * player's id, display name and high-resolution image URL. */
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String hiResImageUrl;

    public Player(String playerId, String displayName, String hiResImageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.hiResImageUrl = hiResImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }
}
