/*
 * Drives the lobby after sign-up and checks the room list, its periodic reload, opening a room,
 * the invite-code dialog and logout. Each test clicks real views and reads their text, so the
 * checks depend on the layout ids and the exact strings the activities produce. server.requests
 * counts API calls, so a test can show that a check ran without a request, or with exactly one.
 */
package com.galretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.activities.AuthActivity;
import com.galretor.app.activities.LobbyActivity;
import com.galretor.app.activities.RoomActivity;
import com.galretor.app.api.ApiClient;
import com.galretor.app.utils.Constants;
import com.galretor.app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LobbyTest extends AppTestBase {

    @Test
    public void theLobbyListsTheServersRooms() {
        LobbyActivity lobby = signUp("Asha");
        RecyclerView rooms = lobby.findViewById(R.id.rvRooms);
        // Rooms load asynchronously, so the test waits for both rows before reading them: FREE01
        // is first and the second row is a room with a fee of 50.
        waitFor(() -> rooms.getChildCount() == 2);
        assertEquals("FREE01", text(rooms.getChildAt(0), R.id.tvRoomCode));
        assertEquals("₹50 Entry", text(rooms.getChildAt(1), R.id.tvEntryFee));
        assertFalse(shown(lobby, R.id.emptyState));
    }

    @Test
    public void theRoomListReloadsEveryInterval() throws Exception {
        LobbyActivity lobby = signUp("Asha");
        RecyclerView rooms = lobby.findViewById(R.id.rvRooms);
        waitFor(() -> rooms.getChildCount() == 2);
        // The join goes straight through the API, so the lobby can learn the new member count only
        // by reloading.
        ApiClient.getInstance().joinRoom("FREE01").execute();
        // Moves the main looper's clock ahead by exactly one refresh interval, which lets the
        // scheduled reload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.LOBBY_REFRESH_INTERVAL));
        // Reads "1/10": one member in a room that holds ten.
        waitFor(() -> text(rooms.getChildAt(0), R.id.tvPlayerCount).equals("1/10 players"));
    }

    @Test
    public void tappingTheFreeRoomOpensItWithItsCode() {
        RoomActivity room = openRoom(signUp("Asha"), 0);
        assertEquals("FREE01", room.getIntent().getStringExtra("room_code"));
        assertEquals("FREE01", text(room, R.id.tvRoomCode));
    }

    @Test
    public void inviteCodesAreCheckedBeforeAndByTheServer() {
        LobbyActivity lobby = signUp("Asha");
        // A code of a single space counts as empty, so the local toast appears.
        AlertDialog dialog = enterInviteCode(lobby, " ");
        waitForToast("Please enter a room code");

        // Stores the counter so the test can show that an unknown code costs exactly one request.
        int before = server.requests;
        enterInviteCode(lobby, "NOPE99");
        waitForToast("Room not found");
        // No screen is started when the server refuses the code.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(before + 1, server.requests);

        // a paid room refuses a wallet that cannot pay its fee
        enterInviteCode(lobby, "GOLD50");
        waitForToast("Insufficient balance to join this room");
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens the join dialog, types the code and presses OK without waiting for anything. It
     * returns the dialog so the caller can check whether it is still showing.
     */
    private static AlertDialog enterInviteCode(LobbyActivity lobby, String code) {
        lobby.findViewById(R.id.btnJoinRoom).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInviteCode)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() throws Exception {
        LobbyActivity lobby = signUp("Asha");
        // The token is read before logout so it can be sent again afterwards.
        String token = new SessionManager(lobby).getToken();
        lobby.findViewById(R.id.btnLogout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(AuthActivity.class);
        assertFalse(new SessionManager(lobby).isLoggedIn());
        // Sends the old token again and gets 401, which shows the server revoked it and logout did
        // more than clear local storage.
        ApiClient.setToken(token);
        assertEquals(401, ApiClient.getInstance().getWallet().execute().code());
    }
}
