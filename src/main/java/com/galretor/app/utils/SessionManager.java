/*
 * Keeps the signed-in user's token, id, name, phone and wallet balance in one private
 * SharedPreferences file so they survive restarts. saveLogin writes them together, updateBalance
 * rewrites only the balance, the getters read them back with fallback defaults, and logout erases
 * every stored key.
 */
package com.galretor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String PREF_NAME   = "GalretorSession";
    private static final String KEY_TOKEN   = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PHONE = "user_phone";
    private static final String KEY_WALLET_BALANCE = "wallet_balance";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All five values go through one editor and one apply(), so they are committed together; apply
     * updates the in-memory values at once and writes to disk in the background.
     */
    public void saveLogin(String token, int userId, String userName, String userPhone, double walletBalance) {
        prefs.edit()
                .putString(KEY_TOKEN, token)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_USER_PHONE, userPhone)
                .putFloat(KEY_WALLET_BALANCE, (float) walletBalance)
                .apply();
    }

    public void updateBalance(double balance) {
        prefs.edit().putFloat(KEY_WALLET_BALANCE, (float) balance).apply();
    }

    /**
     * Login state depends only on the token key; the other keys do not affect it.
     */
    public boolean isLoggedIn()         { return prefs.getString(KEY_TOKEN, null) != null; }
    public String  getToken()           { return prefs.getString(KEY_TOKEN, null); }
    public String  getUserName()        { return prefs.getString(KEY_USER_NAME, ""); }
    public String  getUserPhone()       { return prefs.getString(KEY_USER_PHONE, ""); }
    public int     getUserId()          { return prefs.getInt(KEY_USER_ID, 0); }
    /**
     * The balance is stored as a float, so 1234567.89 reads back as 1234567.875.
     */
    public double  getWalletBalance()   { return prefs.getFloat(KEY_WALLET_BALANCE, 0f); }

    public void logout() {
        prefs.edit().clear().apply();
    }
}
