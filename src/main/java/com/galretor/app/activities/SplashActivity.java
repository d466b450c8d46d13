/*
 * Asks the server for app settings before leaving the launcher. If the server names a version that
 * differs from the installed versionName, it shows the update dialog. In every other case it
 * continues at once: an error reply, a null body, a null version or a network failure. goOn opens
 * the lobby when a session is saved, after restoring its token into ApiClient, and otherwise opens
 * sign-in. The splash then finishes.
 */
package com.galretor.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galretor.app.R;
import com.galretor.app.api.ApiClient;
import com.galretor.app.models.AppSettingsResponse;
import com.galretor.app.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: checks the app version against the server's app settings, then opens the lobby for a
 * saved session or the sign-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ApiClient.getInstance().getAppSettings().enqueue(new Callback<AppSettingsResponse>() {
            @Override
            public void onResponse(Call<AppSettingsResponse> call, Response<AppSettingsResponse> response) {
                AppSettingsResponse settings = response.body();
                // Any difference triggers the dialog, not only a newer server version. Server
                // "1.0" against installed "1.1" shows it too.
                if (response.isSuccessful() && settings != null && settings.getAppVersion() != null
                        && !settings.getAppVersion().equals(appVersion())) {
                    showUpdateDialog(settings);
                } else {
                    goOn();
                }
            }

            @Override
            public void onFailure(Call<AppSettingsResponse> call, Throwable t) {
                goOn();
            }
        });
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With "" any non-null server version differs, so the dialog is shown.
            return "";
        }
    }

    private void showUpdateDialog(AppSettingsResponse settings) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_update);
        // Not cancelable, so Back or a touch outside cannot skip it. Without Later, the dialog has
        // no other way forward.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_update).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getAppUrl()))));
        View later = dialog.findViewById(R.id.btn_later);
        // Later is hidden for a forced update. When shown, it dismisses the dialog and continues
        // as if versions matched.
        later.setVisibility(settings.isForceUpdate() ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> {
            dialog.dismiss();
            goOn();
        });
        dialog.show();
    }

    private void goOn() {
        SessionManager session = new SessionManager(this);
        if (session.isLoggedIn()) {
            // Restores the saved token before the lobby's first calls, which would otherwise go
            // out unsigned.
            ApiClient.setToken(session.getToken());
            startActivity(new Intent(this, LobbyActivity.class));
        } else {
            startActivity(new Intent(this, AuthActivity.class));
        }
        finish();
    }
}
