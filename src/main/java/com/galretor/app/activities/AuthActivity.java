/*
 * Runs login and registration on one screen, with the selected tab deciding which form is visible.
 * Each form checks its fields locally, disables both buttons, and calls ApiClient. Any successful
 * reply goes through handleAuthSuccess, which installs the token, saves the session and opens
 * LobbyActivity. Both forms share one error label and one progress bar, so showError and
 * setLoading act the same whichever form is showing.
 */
package com.galretor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.galretor.app.R;
import com.galretor.app.api.ApiClient;
import com.galretor.app.models.AuthResponse;
import com.galretor.app.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private View loginForm, registerForm;
    private TextInputEditText loginPhone, loginPassword;
    private TextInputEditText registerName, registerPhone, registerPassword;
    private MaterialButton btnLogin, btnRegister;
    private TextView errorText, switchToRegister, switchToLogin;
    private ProgressBar progressBar;

    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        session = new SessionManager(this);

        // Views
        tabLayout        = findViewById(R.id.tabLayout);
        loginForm        = findViewById(R.id.loginForm);
        registerForm     = findViewById(R.id.registerForm);
        loginPhone       = findViewById(R.id.loginPhone);
        loginPassword    = findViewById(R.id.loginPassword);
        registerName     = findViewById(R.id.registerName);
        registerPhone    = findViewById(R.id.registerPhone);
        registerPassword = findViewById(R.id.registerPassword);
        btnLogin         = findViewById(R.id.btnLogin);
        btnRegister      = findViewById(R.id.btnRegister);
        errorText        = findViewById(R.id.errorText);
        switchToRegister = findViewById(R.id.switchToRegister);
        switchToLogin    = findViewById(R.id.switchToLogin);
        progressBar      = findViewById(R.id.progressBar);

        // Tab switching
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showForm(tab.getPosition());
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });

        // These links select a tab rather than toggling the forms directly, so switching still
        // runs through the listener and showForm.
        switchToRegister.setOnClickListener(v -> tabLayout.selectTab(tabLayout.getTabAt(1)));
        switchToLogin.setOnClickListener(v -> tabLayout.selectTab(tabLayout.getTabAt(0)));

        btnLogin.setOnClickListener(v -> doLogin());
        btnRegister.setOnClickListener(v -> doRegister());
    }

    /**
     * The error is hidden on every switch so that a message from one form does not stay under the
     * other.
     */
    private void showForm(int pos) {
        errorText.setVisibility(View.GONE);
        if (pos == 0) {
            loginForm.setVisibility(View.VISIBLE);
            registerForm.setVisibility(View.GONE);
        } else {
            loginForm.setVisibility(View.GONE);
            registerForm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inputs are trimmed first. Any unsuccessful status or empty body shows the same credentials
     * message, whatever the HTTP code.
     */
    private void doLogin() {
        String phone = getText(loginPhone);
        String pass  = getText(loginPassword);

        if (phone.isEmpty() || pass.isEmpty()) {
            showError("Please fill all fields");
            return;
        }

        setLoading(true);

        ApiClient.getInstance().login(phone, pass).enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                setLoading(false);
                // This check needs both a success status and a non-null body before
                // handleAuthSuccess reads the reply.
                if (response.isSuccessful() && response.body() != null) {
                    handleAuthSuccess(response.body());
                } else {
                    showError("Invalid phone number or password");
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                setLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }

    private void doRegister() {
        String name  = getText(registerName);
        String phone = getText(registerPhone);
        String pass  = getText(registerPassword);

        if (name.isEmpty() || phone.isEmpty() || pass.isEmpty()) {
            showError("Please fill all fields");
            return;
        }
        // Length is measured after trimming, so " abc12 " becomes "abc12", five characters, and is
        // rejected.
        if (pass.length() < 6) {
            showError("Password must be at least 6 characters");
            return;
        }

        setLoading(true);

        ApiClient.getInstance().register(name, phone, pass).enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    handleAuthSuccess(response.body());
                } else {
                    // Every non-success reply shows this message, whatever the actual cause.
                    showError("Registration failed. Phone number may already be registered.");
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                setLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * handleAuthSuccess expects auth.user to be present. The token is set on ApiClient before the
     * lobby starts, so calls made from the next screen already carry it.
     */
    private void handleAuthSuccess(AuthResponse auth) {
        // Set bearer token
        ApiClient.setToken(auth.token);

        // Save session
        session.saveLogin(auth.token, auth.user.id, auth.user.name,
                auth.user.phone, auth.user.walletBalance);

        Toast.makeText(this, "Welcome, " + auth.user.name + "!", Toast.LENGTH_SHORT).show();

        // Navigate to lobby
        startActivity(new Intent(this, LobbyActivity.class));
        finish();
    }

    private void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Both buttons are disabled together, so neither form can send a second request while one is
     * pending.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!loading);
        btnRegister.setEnabled(!loading);
    }

    /**
     * Null text is returned as an empty string, so callers can call isEmpty without a null check.
     */
    private String getText(TextInputEditText editText) {
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }
}
