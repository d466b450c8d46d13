/*
 * One number called in a game, linked by gameId, with its call time kept as raw text.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class CalledNumber {
    public int id;

    @SerializedName("game_id")
    public int gameId;

    public int number;

    @SerializedName("called_at")
    public String calledAt;
}
