/*
 * One wallet entry; TransactionAdapter shows type, amount, status and createdAt, while reason,
 * method, utr and reference carry the other details.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class WalletTransaction {
    public int id;

    @SerializedName("user_id")
    public int userId;

    public String type;
    public double amount;
    public String status;
    public String reason;
    public String method;
    public String utr;

    @SerializedName("created_at")
    public String createdAt;

    public String reference;
}
