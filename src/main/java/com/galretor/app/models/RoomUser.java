/*
 * One member of a room, linking room and user ids, with their shown name and whether they host it.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class RoomUser {
    public int id;

    @SerializedName("room_id")
    public int roomId;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("is_host")
    public boolean isHost;

    @SerializedName("joined_at")
    public String joinedAt;
}
