/*
 * Drives the sign-in and launcher screens against a fresh GameServer for each test, through
 * AppTestBase's helpers. It covers registration with the saved session, a wrong-password login and
 * retry, and the empty-field check made before any call. It also covers the launcher's routing
 * with and without a saved session, and the forced-update dialog.
 */
package com.galretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.activities.AuthActivity;
import com.galretor.app.activities.LobbyActivity;
import com.galretor.app.activities.SplashActivity;
import com.galretor.app.api.ApiClient;
import com.galretor.app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AuthTest extends AppTestBase {

    @Test
    public void registeringLandsInTheLobbyWithTheSessionSaved() {
        LobbyActivity lobby = signUp("Asha");
        SessionManager session = new SessionManager(lobby);
        assertTrue(session.isLoggedIn());
        assertEquals("Asha", session.getUserName());
        assertEquals("Asha", text(lobby, R.id.tvUserName));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheError() {
        signUp("Ravi");
        // signUp picks the phone from a counter, so the saved session is read back to get the
        // number used.
        String phone = new SessionManager(RuntimeEnvironment.getApplication()).getUserPhone();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.loginPhone, phone);
        type(auth, R.id.loginPassword, "wrong-password");
        auth.findViewById(R.id.btnLogin).performClick();
        // The login reply arrives asynchronously, so the test runs the looper until the error view
        // shows.
        waitFor(() -> shown(auth, R.id.errorText));
        assertEquals("Invalid phone number or password", text(auth, R.id.errorText));

        // Retrying on the same screen with signUp's password must still reach the lobby.
        type(auth, R.id.loginPassword, "secret1");
        auth.findViewById(R.id.btnLogin).performClick();
        next(LobbyActivity.class);
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutACall() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.switchToRegister).performClick();
        type(auth, R.id.registerName, "Meena");
        // A phone of only spaces must count as empty. The server's request count staying 0 proves
        // the check runs before any network call.
        type(auth, R.id.registerPhone, "   ");
        type(auth, R.id.registerPassword, "secret1");
        auth.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please fill all fields", text(auth, R.id.errorText));
        assertEquals(0, server.requests);
    }

    @Test
    public void theLauncherOpensTheLobbyForASavedSessionAndSignInForNone() {
        // No session is saved yet, so the launcher must open sign-in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(AuthActivity.class);

        signUp("Kiran");
        // Clearing the in-memory token means the lobby can only list rooms if goOn restores the
        // token from the saved session.
        ApiClient.setToken(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        LobbyActivity lobby = next(LobbyActivity.class);
        // the rooms are listed only for a signed-in caller: the saved token was restored
        RecyclerView rooms = lobby.findViewById(R.id.rvRooms);
        // The rooms list the server gives a signed-in caller has two entries.
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        assertEquals("Kiran", text(lobby, R.id.tvUserName));
    }

    @Test
    public void aForcedUpdateShowsTheUpdateDialogWithoutLater() {
        // "2.0" differs from the installed versionName, so the dialog must appear. forceUpdate
        // hides Later.
        server.appVersion = "2.0";
        server.forceUpdate = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_later).getVisibility());
        // With no way past the dialog, the splash must stay open rather than finish.
        assertFalse(splash.isFinishing());
    }
}
