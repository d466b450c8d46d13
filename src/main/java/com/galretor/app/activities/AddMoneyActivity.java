/*
 * Checks a typed deposit amount, sends it to the server as a UPI deposit, and hands the reply on
 * to DepositQrActivity. The quick-amount chips only fill the amount field, so every deposit still
 * goes through submitDeposit. submitDeposit validates the text, calls ApiClient, and in the
 * callback either builds the Intent extras from the response map or shows an error. setLoading and
 * showError share the progress bar, submit button and error text, so the button stays disabled
 * from the moment a request is sent until its callback runs.
 */
package com.galretor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.galretor.app.R;
import com.galretor.app.api.ApiClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMoneyActivity extends AppCompatActivity {
    private static final String TAG = "AddMoneyActivity";

    private TextInputEditText etAmount;
    private MaterialButton btnSubmit;
    private TextView tvError;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        etAmount = findViewById(R.id.etAmount);
        // Keep the amount field inline instead of a fullscreen extract editor
        etAmount.setImeOptions(android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        
        btnSubmit = findViewById(R.id.btnSubmit);
        tvError = findViewById(R.id.tvError);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        btnSubmit.setOnClickListener(v -> submitDeposit());

        // Quick amount chips
        setupQuickAmount(R.id.btnQuick500, 500);
        setupQuickAmount(R.id.btnQuick1000, 1000);
        setupQuickAmount(R.id.btnQuick2000, 2000);
        setupQuickAmount(R.id.btnQuick5000, 5000);
        setupQuickAmount(R.id.btnQuick10000, 10000);
        setupQuickAmount(R.id.btnQuick20000, 20000);
    }

    /**
     * A missing chip view is skipped instead of crashing. A click replaces the field text with the
     * amount (2000 becomes "2000") and does not submit.
     */
    private void setupQuickAmount(int btnId, int amount) {
        View btn = findViewById(btnId);
        if (btn != null) {
            btn.setOnClickListener(v -> etAmount.setText(String.valueOf(amount)));
        }
    }

    /**
     * Checks run in order: empty, not a number, then out of range. For example "abc" fails the
     * parse, "50" parses to 50.0 and fails the range, and "150.5" passes because decimals are
     * accepted.
     */
    private void submitDeposit() {
        String amountStr = etAmount.getText() != null ? etAmount.getText().toString().trim() : "";

        if (amountStr.isEmpty()) {
            showError("Please enter an amount");
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            showError("Invalid amount");
            return;
        }

        // Both limits are inclusive, so exactly 100 and exactly 100000 are allowed.
        if (amount < 100 || amount > 100000) {
            showError("Amount must be between ₹100 and ₹1,00,000");
            return;
        }

        // Disabling submit while the call is in flight prevents a second deposit request, and
        // hiding tvError clears any message left from an earlier attempt.
        setLoading(true);
        tvError.setVisibility(View.GONE);

        Log.d(TAG, "Sending deposit request: amount=" + amount + " method=UPI");
        ApiClient.getInstance().deposit(amount, "UPI").enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                // Loading is cleared first in both callbacks, so the button comes back whatever
                // the outcome.
                setLoading(false);
                Log.d(TAG, "Deposit response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    Map<String, Object> data = response.body();
                    Log.d(TAG, "Deposit response body: " + data.toString());

                    // Extract transaction ID
                    int txId = 0;
                    Object txObj = data.get("transaction");
                    if (txObj instanceof Map) {
                        Object idObj = ((Map<?, ?>) txObj).get("id");
                        if (idObj instanceof Number) txId = ((Number) idObj).intValue();
                    }
                    Log.d(TAG, "Extracted transaction ID: " + txId);

                    // Extract UPI settings
                    String upiId = data.get("upi_id") != null ? data.get("upi_id").toString() : "";
                    String payee = data.get("payee") != null ? data.get("payee").toString() : "";
                    String qrUrl = data.get("qr_url") != null ? data.get("qr_url").toString() : "";
                    Log.d(TAG, "UPI settings: upi_id=" + upiId + " payee=" + payee + " qr_url=" + qrUrl);

                    // Navigate to DepositQrActivity
                    Intent intent = new Intent(AddMoneyActivity.this, DepositQrActivity.class);
                    intent.putExtra("transaction_id", txId);
                    intent.putExtra("amount", amount);
                    intent.putExtra("upi_id", upiId);
                    intent.putExtra("payee", payee);
                    intent.putExtra("qr_url", qrUrl);
                    startActivity(intent);
                    // Finishing here means pressing back on the QR screen does not return to this
                    // form.
                    finish();
                } else {
                    // The default message carries the HTTP code. A readable error body replaces it
                    // with the body text, and if reading the body throws, the default is kept.
                    String errorMsg = "Deposit failed (HTTP " + response.code() + ")";
                    try {
                        if (response.errorBody() != null) {
                            String errBody = response.errorBody().string();
                            Log.e(TAG, "Deposit error body: " + errBody);
                            errorMsg = "Server error: " + errBody;
                        }
                    } catch (Exception e) { /* ignore */ }
                    showError(errorMsg);
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                setLoading(false);
                Log.e(TAG, "Deposit network failure: " + t.getMessage(), t);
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
