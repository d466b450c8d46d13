/*
 * Shows the wallet balance and recent transactions, and opens the deposit and withdraw screens.
 * Data is fetched on every resume rather than once, so the view refreshes after coming back from
 * either screen started here. A successful reply also updates the balance cached in
 * SessionManager, which the lobby reads. A failed or empty reply leaves the previous view
 * unchanged.
 */
package com.galretor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.R;
import com.galretor.app.adapters.TransactionAdapter;
import com.galretor.app.api.ApiClient;
import com.galretor.app.models.WalletResponse;
import com.galretor.app.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The wallet's balance and recent transactions, with the ways to deposit and withdraw.
 */
public class WalletActivity extends AppCompatActivity {

    private TextView tvBalance;
    private View emptyState;
    private TransactionAdapter adapter;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        session    = new SessionManager(this);
        tvBalance  = findViewById(R.id.tvBalance);
        emptyState = findViewById(R.id.emptyState);

        adapter = new TransactionAdapter();
        RecyclerView rv = findViewById(R.id.rvTransactions);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnDeposit).setOnClickListener(v ->
                startActivity(new Intent(this, AddMoneyActivity.class)));
        findViewById(R.id.btnWithdraw).setOnClickListener(v ->
                startActivity(new Intent(this, WithdrawActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume also covers the first display, since onResume follows onCreate.
        ApiClient.getInstance().getWallet().enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                WalletResponse wallet = response.body();
                if (!response.isSuccessful() || wallet == null) return;
                // Writes the server balance into the session cache before showing it.
                session.updateBalance(wallet.balance);
                // Two decimals, for example 50 becomes ₹50.00.
                tvBalance.setText("₹" + String.format("%.2f", wallet.balance));
                adapter.setItems(wallet.recent);
                // The empty state follows the adapter's count after setItems.
                emptyState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
            // A network failure is ignored silently and the old balance and list stay.
            @Override public void onFailure(Call<WalletResponse> call, Throwable t) {}
        });
    }
}
