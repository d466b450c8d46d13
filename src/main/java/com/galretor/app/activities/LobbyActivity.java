/*
 * Shows the user's name and balance and lists the rooms. A room is joined either by tapping its
 * row or by typing a code in a dialog, and buttons lead to the wallet, adding money and logout.
 * While the screen is resumed, a main-thread Handler reloads the room list on a fixed interval,
 * and onPause removes the pending callback. The balance is first shown from the SessionManager
 * cache and replaced by the server's value on each resume, which also writes it back. Logout asks
 * the server and then clears the local session whether or not the server answered.
 */
package com.galretor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galretor.app.R;
import com.galretor.app.adapters.RoomAdapter;
import com.galretor.app.api.ApiClient;
import com.galretor.app.models.Room;
import com.galretor.app.models.WalletResponse;
import com.galretor.app.utils.Constants;
import com.galretor.app.utils.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the open rooms and joins one; leads to the wallet, adding money and logging out.
 */
public class LobbyActivity extends AppCompatActivity {

    private TextView tvUserName, tvBalance;
    private View emptyState;
    private SwipeRefreshLayout swipeRefresh;
    private RoomAdapter roomAdapter;
    private SessionManager session;

    /**
     * Bound to the main looper so the periodic loadRooms call, and the view work it starts, begin
     * on the UI thread.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each load, so a single post starts a chain that repeats every
     * Constants.LOBBY_REFRESH_INTERVAL milliseconds until removeCallbacks breaks it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            loadRooms();
            refreshHandler.postDelayed(this, Constants.LOBBY_REFRESH_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);

        session = new SessionManager(this);

        tvUserName   = findViewById(R.id.tvUserName);
        tvBalance    = findViewById(R.id.tvBalance);
        emptyState   = findViewById(R.id.emptyState);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // A tapped row joins by that room's code, the same path the typed code takes.
        roomAdapter = new RoomAdapter(room -> joinRoom(room.code));
        RecyclerView rvRooms = findViewById(R.id.rvRooms);
        rvRooms.setLayoutManager(new LinearLayoutManager(this));
        rvRooms.setAdapter(roomAdapter);

        tvUserName.setText(session.getUserName());
        // The cached balance fills the field at once, before loadBalance gets the server's value.
        showBalance(session.getWalletBalance());

        // Pull-to-refresh uses the same loadRooms as the timer. Both of its callbacks stop the
        // spinner.
        swipeRefresh.setOnRefreshListener(this::loadRooms);
        tvBalance.setOnClickListener(v -> startActivity(new Intent(this, WalletActivity.class)));
        findViewById(R.id.btnAddMoney).setOnClickListener(v ->
                startActivity(new Intent(this, AddMoneyActivity.class)));
        findViewById(R.id.btnJoinRoom).setOnClickListener(v -> showInviteCodeDialog());
        findViewById(R.id.btnLogout).setOnClickListener(v -> confirmLogout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
        // Runs the first load on the next loop turn and starts the refresh chain for this resume.
        refreshHandler.post(refreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pending runs are removed; a rooms request already sent still delivers its callback.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    private void showBalance(double balance) {
        // Two decimals, for example 1234.5 is shown as ₹1234.50.
        tvBalance.setText("₹" + String.format("%.2f", balance));
    }

    private void loadBalance() {
        ApiClient.getInstance().getWallet().enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Caches the fresh balance so other screens reading the session see it.
                    session.updateBalance(response.body().balance);
                    showBalance(response.body().balance);
                }
            }
            // A failed balance fetch is ignored and the cached value stays on screen.
            @Override public void onFailure(Call<WalletResponse> call, Throwable t) {}
        });
    }

    private void loadRooms() {
        ApiClient.getInstance().getRooms().enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                // Stopped before the checks so the spinner also ends on an error reply.
                swipeRefresh.setRefreshing(false);
                if (!response.isSuccessful() || response.body() == null) return;
                Gson gson = new Gson();
                // The body is a generic map, so "rooms" arrives already parsed into plain maps and
                // lists. It is turned back into a JSON tree and read again as typed Room objects.
                List<Room> rooms = gson.fromJson(gson.toJsonTree(response.body().get("rooms")),
                        new TypeToken<List<Room>>() {}.getType());
                roomAdapter.setRooms(rooms);
                // The empty state follows the adapter's count after setRooms, not the raw list.
                emptyState.setVisibility(roomAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void showInviteCodeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_invite_code, null);
        EditText etInviteCode = view.findViewById(R.id.etInviteCode);
        new AlertDialog.Builder(this)
                .setTitle(R.string.join_room)
                .setView(view)
                .setPositiveButton(R.string.join_room, (d, w) -> {
                    String code = etInviteCode.getText().toString().trim();
                    // A blank code only shows a toast, and the dialog's positive button still
                    // closes the dialog.
                    if (code.isEmpty()) {
                        Toast.makeText(this, "Please enter a room code", Toast.LENGTH_SHORT).show();
                    } else {
                        joinRoom(code);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * On success RoomActivity is opened with the code, and the lobby stays below it, so coming
     * back resumes polling.
     */
    private void joinRoom(String code) {
        ApiClient.getInstance().joinRoom(code).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                if (response.isSuccessful()) {
                    Intent intent = new Intent(LobbyActivity.this, RoomActivity.class);
                    intent.putExtra("room_code", code);
                    startActivity(intent);
                } else {
                    // Shows the server's "message" when the refusal has one, else "Could not join
                    // the room".
                    Toast.makeText(LobbyActivity.this,
                            ApiClient.errorMessage(response, "Could not join the room"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                Toast.makeText(LobbyActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.logout, (d, w) -> logout())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Both callbacks end the session, so a logout that fails on the network still signs out on
     * this device.
     */
    private void logout() {
        ApiClient.getInstance().logout().enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                endSession();
            }
            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                endSession();
            }
        });
    }

    private void endSession() {
        session.logout();
        // With a null token the client's interceptor stops adding the old bearer header.
        ApiClient.setToken(null);
        Intent intent = new Intent(this, AuthActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to this lobby
        // or other signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
