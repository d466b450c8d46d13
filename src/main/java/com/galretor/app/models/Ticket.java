/*
 * A ticket in one game held by one room member; numbers is an array of number rows, and
 * markedNumbers lists those marked.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class Ticket {
    public int id;

    @SerializedName("game_id")
    public int gameId;

    @SerializedName("room_user_id")
    public int roomUserId;

    public int[][] numbers;

    @SerializedName("marked_numbers")
    public int[] markedNumbers;
}
