/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a Call that callers
 * run with execute or enqueue. Paths are relative to the Retrofit base URL, and @Path values fill
 * the {code} or {id} segment. @FormUrlEncoded methods send their @Field values as a form body.
 * Replies map either to model classes or, for loosely shaped ones, to maps whose keys callers read
 * themselves.
 */
package com.galretor.app.api;

import com.galretor.app.models.AppSettingsResponse;
import com.galretor.app.models.AuthResponse;
import com.galretor.app.models.ChatMessage;
import com.galretor.app.models.GameState;
import com.galretor.app.models.WalletResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    // ── Auth ─────────────────────────────────────────────────
    @POST("auth/register")
    @FormUrlEncoded
    Call<AuthResponse> register(
            @Field("name")     String name,
            @Field("phone")    String phone,
            @Field("password") String password
    );

    /**
     * Replies with the same AuthResponse shape as register, a token plus a User.
     */
    @POST("auth/login")
    @FormUrlEncoded
    Call<AuthResponse> login(
            @Field("phone")    String phone,
            @Field("password") String password
    );

    /**
     * Sends no body; the reply is read as string-to-string pairs.
     */
    @POST("auth/logout")
    Call<Map<String, String>> logout();

    // ── Rooms ─────────────────────────────────────────────────
    @GET("rooms")
    Call<Map<String, Object>> getRooms();

    /**
     * Retrofit URL-encodes code before placing it in the path.
     */
    @GET("rooms/{code}")
    Call<Map<String, Object>> getRoom(@Path("code") String code);

    /**
     * Here the room code goes in the form body, not the path. In Map<String, Object> replies, Gson
     * reads JSON numbers as Double, so an integer such as 5 arrives as 5.0.
     */
    @POST("rooms/join")
    @FormUrlEncoded
    Call<Map<String, Object>> joinRoom(@Field("code") String code);

    // ── Game ─────────────────────────────────────────────────
    @GET("rooms/{code}/game/state")
    Call<GameState> getGameState(@Path("code") String code);

    @POST("rooms/{code}/game/start")
    Call<Map<String, Object>> startGame(@Path("code") String code);

    /**
     * Replies with a loose map; the typed view of called numbers comes from getGameState.
     */
    @POST("rooms/{code}/game/next")
    Call<Map<String, Object>> callNextNumber(@Path("code") String code);

    /**
     * The room code goes in the path, while the claim type and user name go in the form body.
     */
    @POST("rooms/{code}/game/claim")
    @FormUrlEncoded
    Call<Map<String, Object>> submitClaim(
            @Path("code") String code,
            @Field("type")       String claimType,
            @Field("user_name")  String userName
    );

    // ── Chat ─────────────────────────────────────────────────
    @GET("rooms/{code}/chat/messages")
    Call<Map<String, List<ChatMessage>>> getChatMessages(@Path("code") String code);

    /**
     * Same path as getChatMessages; POST with a message field posts to it instead of reading.
     */
    @POST("rooms/{code}/chat/messages")
    @FormUrlEncoded
    Call<Map<String, Object>> sendChatMessage(
            @Path("code") String code,
            @Field("message") String message
    );

    // ── Settings ─────────────────────────────────────────────
    @GET("wallet/settings")
    Call<Map<String, Object>> getSettings();

    // ── Wallet ───────────────────────────────────────────────
    @GET("wallet")
    Call<WalletResponse> getWallet();

    /**
     * Retrofit sends the double as text, so 100.0 goes out as "100.0".
     */
    @POST("wallet/deposit")
    @FormUrlEncoded
    Call<Map<String, Object>> deposit(
            @Field("amount") double amount,
            @Field("method") String method
    );

    /**
     * depositId fills the {id} segment, and utr is sent as a form field.
     */
    @POST("wallet/deposit/{id}/utr")
    @FormUrlEncoded
    Call<Map<String, Object>> submitUtr(
            @Path("id") int depositId,
            @Field("utr") String utr
    );

    /**
     * Sends the amount as text, like deposit, together with the payout UPI id.
     */
    @POST("wallet/withdraw")
    @FormUrlEncoded
    Call<Map<String, Object>> withdraw(
            @Field("amount") double amount,
            @Field("upi_id") String upiId
    );

    // ── App settings (version / force-update) ────────────────
    @GET("app-settings")
    Call<AppSettingsResponse> getAppSettings();
}
