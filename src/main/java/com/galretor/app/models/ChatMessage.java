/*
 * One chat message in a room as Gson reads it; createdAt stays raw text.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {
    public int id;

    @SerializedName("room_id")
    public int roomId;

    @SerializedName("user_name")
    public String userName;

    public String message;

    @SerializedName("created_at")
    public String createdAt;
}
