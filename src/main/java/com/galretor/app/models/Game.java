/*
 * Full game record as Gson reads it, with every called number as a CalledNumber record and the
 * game's tickets. Snake_case JSON keys map through @SerializedName.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Game {
    public int id;

    @SerializedName("room_id")
    public int roomId;

    public String status;

    @SerializedName("called_count")
    public int calledCount;

    @SerializedName("current_number")
    public int currentNumber;

    @SerializedName("winner_claim_type")
    public String winnerClaimType;

    /**
     * Boxed Integer, so a JSON null or a missing key stays null instead of becoming 0.
     */
    @SerializedName("winner_room_user_id")
    public Integer winnerRoomUserId;

    @SerializedName("started_at")
    public String startedAt;

    @SerializedName("ended_at")
    public String endedAt;

    @SerializedName("called_numbers")
    public List<CalledNumber> calledNumbers;

    public List<Ticket> tickets;
}
