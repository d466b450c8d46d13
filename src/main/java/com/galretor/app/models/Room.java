/*
 * Room record as Gson reads it; RoomAdapter builds each row from it.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Room {
    public int id;
    public String code;
    public String status;

    @SerializedName("entry_fee")
    public double entryFee;

    @SerializedName("max_players")
    public int maxPlayers;

    /**
     * RoomAdapter tests only for the exact strings "running" and "starting".
     */
    @SerializedName("game_status")
    public String gameStatus;

    /**
     * RoomAdapter parses this and scheduledAt as "yyyy-MM-dd'T'HH:mm:ss" in Asia/Kolkata time.
     */
    @SerializedName("game_start_time")
    public String gameStartTime;

    @SerializedName("host_name")
    public String hostName;

    /**
     * RoomAdapter shows this when above 0 and otherwise counts users.
     */
    @SerializedName("users_count")
    public int usersCount;

    @SerializedName("game_called_count")
    public int gameCalledCount;

    @SerializedName("scheduled_at")
    public String scheduledAt;

    @SerializedName("created_at")
    public String createdAt;

    public List<RoomUser> users;
    public List<Game> games;
}
