package com.galretor.app.api;

import android.os.Handler;
import android.os.Looper;

import com.galretor.app.utils.Constants;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit ApiService and the bearer token sent on every call. The base URL is
 * Constants.BASE_URL unless the JVM property galretor.base_url names another server.
 */
public class ApiClient {

    private static ApiService instance;
    private static String token;

    /**
     * Built once, on first use. It is synchronized so two threads cannot each build a client.
     */
    public static synchronized ApiService getInstance() {
        if (instance == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // The token is read on each request, so setToken takes effect on later
                        // calls without rebuilding the client.
                        Request.Builder request = chain.request().newBuilder();
                        if (token != null) request.header("Authorization", "Bearer " + token);
                        return chain.proceed(request.build());
                    })
                    .build();
            // The base URL is read only on the first build; setting the property afterwards
            // changes nothing.
            instance = new Retrofit.Builder()
                    .baseUrl(System.getProperty("galretor.base_url", Constants.BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Screens update their views in the callbacks, so they run on the main thread.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiService.class);
        }
        return instance;
    }

    /** Null sends no Authorization header. */
    public static void setToken(String newToken) {
        token = newToken;
    }

    /** The "message" of a refused call's {"message": ...} body, else the fallback. */
    public static String errorMessage(Response<?> response, String fallback) {
        try {
            // OkHttp's error body can be read only once. A missing body, a body that is not JSON,
            // or no "message" key all give the fallback.
            return new JSONObject(response.errorBody().string()).optString("message", fallback);
        } catch (Exception e) {
            return fallback;
        }
    }
}
