/*
 * Account as carried in AuthResponse, with wallet balance and the blocked and bot flags; missing
 * flags default to false.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class User {
    public int id;
    public String name;
    public String phone;

    @SerializedName("wallet_balance")
    public double walletBalance;

    @SerializedName("is_blocked")
    public boolean isBlocked;

    @SerializedName("is_bot")
    public boolean isBot;

    @SerializedName("bot_avatar")
    public String botAvatar;
}
