/*
 * Reads an amount and a UPI id, checks them on the device, and sends a withdraw request. The
 * inputs are checked in order: amount present, amount numeric, then UPI id present. Only the first
 * problem found is shown, and no request is sent until all three pass. While the request runs the
 * button is disabled. A success toasts and closes the screen, and a refusal or network failure
 * shows its message in tvError.
 */
package com.galretor.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galretor.app.R;
import com.galretor.app.api.ApiClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to pay part of the wallet out to a UPI id.
 */
public class WithdrawActivity extends AppCompatActivity {

    private TextInputEditText etAmount, etUpiId;
    private MaterialButton btnSubmit;
    private TextView tvError;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        etAmount    = findViewById(R.id.etAmount);
        etUpiId     = findViewById(R.id.etUpiId);
        btnSubmit   = findViewById(R.id.btnSubmit);
        tvError     = findViewById(R.id.tvError);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        btnSubmit.setOnClickListener(v -> submitWithdraw());
    }

    private void submitWithdraw() {
        // A null text becomes "", so null and blank input both reach the empty checks below.
        String amountStr = etAmount.getText() != null ? etAmount.getText().toString().trim() : "";
        String upiId = etUpiId.getText() != null ? etUpiId.getText().toString().trim() : "";

        if (amountStr.isEmpty()) {
            showError("Please enter an amount");
            return;
        }
        double amount;
        try {
            // Any text parseDouble accepts is sent as is. For example "1e3" becomes 1000.0, and
            // zero or negative values pass too.
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            showError("Invalid amount");
            return;
        }
        // Checked after the amount, so a form with both problems first reports the amount.
        if (upiId.isEmpty()) {
            showError("Please enter your UPI ID");
            return;
        }

        // Disabled before the call so repeated taps cannot send the withdrawal twice. The line
        // after it clears the old error.
        setLoading(true);
        tvError.setVisibility(View.GONE);
        ApiClient.getInstance().withdraw(amount, upiId).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                setLoading(false);
                if (response.isSuccessful()) {
                    Toast.makeText(WithdrawActivity.this, R.string.withdraw_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Uses the server's "message" when the error body has one, else for example
                    // "Withdraw failed (HTTP 400)".
                    showError(ApiClient.errorMessage(response, "Withdraw failed (HTTP " + response.code() + ")"));
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                setLoading(false);
                // Loading was turned off first, so the button can be used for another attempt.
                showError("Network error: " + t.getMessage());
            }
        });
    }

    private void showError(String msg) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSubmit.setEnabled(!loading);
    }
}
