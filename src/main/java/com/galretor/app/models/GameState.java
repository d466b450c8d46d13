/*
 * Reply of getGameState, flattening game progress, prizes and room counts into one object, with
 * the full Game also nested under game. Called numbers here are plain integers, unlike Game's
 * CalledNumber records.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class GameState {
    @SerializedName("game_id")
    public int gameId;

    public String status;

    @SerializedName("called_count")
    public int calledCount;

    @SerializedName("current_number")
    public int currentNumber;

    @SerializedName("called_numbers")
    public List<Integer> calledNumbers;

    @SerializedName("winner_claim_type")
    public String winnerClaimType;

    /**
     * Boxed Integer, so a null from JSON stays distinct from id 0.
     */
    @SerializedName("winner_room_user_id")
    public Integer winnerRoomUserId;

    @SerializedName("entry_fee")
    public double entryFee;

    @SerializedName("prize_pool")
    public double prizePool;

    /**
     * Prize amounts keyed by string, with values filled in as Double.
     */
    @SerializedName("prize_amounts")
    public Map<String, Double> prizeAmounts;

    @SerializedName("claimed_prizes")
    public List<ClaimedPrize> claimedPrizes;

    @SerializedName("winner_name")
    public String winnerName;

    @SerializedName("player_count")
    public int playerCount;

    @SerializedName("max_players")
    public int maxPlayers;

    @SerializedName("last_called_at")
    public String lastCalledAt;

    @SerializedName("scheduled_at")
    public String scheduledAt;

    @SerializedName("start_at")
    public String startAt;

    // Nested game object
    public Game game;

    /**
     * One prize already taken: its type and the player's name as plain text.
     */
    public static class ClaimedPrize {
        public String type;
        public String player;
    }
}
