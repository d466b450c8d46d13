/*
 * Shows the payment details for one deposit and sends the user's UTR for it. The transaction id,
 * amount, UPI id, payee and QR URL all come from the launching intent. The QR image is fetched on
 * a background thread. The UTR the user types is posted against the transaction id kept in a
 * field. The QR load and the submit call share tvError for messages. The submit call alone toggles
 * progressBar and the submit button through setLoading, and a successful submit shows a toast and
 * closes the screen.
 */
package com.galretor.app.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galretor.app.R;
import com.galretor.app.api.ApiClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the UPI payment for a deposit opened by AddMoneyActivity (amount, UPI id, payee, QR
 * code) and sends the UTR of the payment to the server.
 */
public class DepositQrActivity extends AppCompatActivity {

    private TextInputEditText etUtr;
    private MaterialButton btnSubmitUtr;
    private TextView tvError;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate and reused by submitUtr, which runs later from a click. It is 0 when
     * the "transaction_id" extra is absent, and 0 is then sent as is.
     */
    private int transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_qr);

        // Missing extras give 0 for the numbers and null for the strings. A null QR URL simply
        // leaves the image empty.
        transactionId = getIntent().getIntExtra("transaction_id", 0);
        double amount = getIntent().getDoubleExtra("amount", 0);
        String upiId  = getIntent().getStringExtra("upi_id");
        String payee  = getIntent().getStringExtra("payee");
        String qrUrl  = getIntent().getStringExtra("qr_url");

        etUtr        = findViewById(R.id.etUtr);
        btnSubmitUtr = findViewById(R.id.btnSubmitUtr);
        tvError      = findViewById(R.id.tvError);
        progressBar  = findViewById(R.id.progressBar);

        ((TextView) findViewById(R.id.tvAmount)).setText("₹" + String.format("%.2f", amount));
        ((TextView) findViewById(R.id.tvUpiId)).setText(upiId);
        ((TextView) findViewById(R.id.tvPayee)).setText(payee);
        // loadQrCode returns at once for a null or empty URL, so no thread is started.
        loadQrCode(qrUrl, findViewById(R.id.ivQrCode));

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        // Copies the same upiId shown on screen, captured from the intent, under the clip label
        // "UPI ID".
        findViewById(R.id.btnCopyUpi).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("UPI ID", upiId));
            Toast.makeText(this, "UPI ID copied", Toast.LENGTH_SHORT).show();
        });
        btnSubmitUtr.setOnClickListener(v -> submitUtr());
    }

    /**
     * The download runs on a plain new thread because network access on the main thread is
     * refused, and the bitmap is handed back through runOnUiThread. If the data is not an image,
     * decodeStream returns null and the view is cleared without an error.
     */
    private void loadQrCode(String qrUrl, ImageView ivQrCode) {
        if (qrUrl == null || qrUrl.isEmpty()) return;
        new Thread(() -> {
            try (InputStream in = new URL(qrUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> ivQrCode.setImageBitmap(bitmap));
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure, ends in the error text
                // instead of an image.
                runOnUiThread(() -> showError("Could not load the QR code"));
            }
        }).start();
    }

    private void submitUtr() {
        // getText can return null, so a null or all-blank field becomes "" and is stopped below
        // without a network call.
        String utr = etUtr.getText() != null ? etUtr.getText().toString().trim() : "";
        if (utr.isEmpty()) {
            showError("Please enter the UTR number");
            return;
        }
        // Disabling the button until a reply arrives keeps a second tap from sending the same UTR
        // twice. The line after it hides the previous error.
        setLoading(true);
        tvError.setVisibility(View.GONE);
        ApiClient.getInstance().submitUtr(transactionId, utr).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                setLoading(false);
                if (response.isSuccessful()) {
                    Toast.makeText(DepositQrActivity.this, R.string.deposit_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // errorMessage returns the server's "message" from the error body when there
                    // is one. Otherwise it uses this fallback, for example a 422 reply gives "UTR
                    // submission failed (HTTP 422)".
                    showError(ApiClient.errorMessage(response, "UTR submission failed (HTTP " + response.code() + ")"));
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                setLoading(false);
                // Reached when no HTTP reply came at all, such as no connection or a timeout.
                // Loading is turned off here as well so the button can be used again.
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
        btnSubmitUtr.setEnabled(!loading);
    }
}
