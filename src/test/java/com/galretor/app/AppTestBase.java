package com.galretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.activities.AuthActivity;
import com.galretor.app.activities.LobbyActivity;
import com.galretor.app.activities.RoomActivity;
import com.galretor.stub.GameServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the stand-in server, a fresh one for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GameServer server;
    /**
     * Static so that every signUp in this JVM gets its own phone number, across tests as well.
     */
    private static int phones;

    @Before
    public void startServer() throws Exception {
        server = GameServer.forApp();
        server.reset();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Replies are posted to the main looper, which Robolectric runs only when idled. So this
        // loop idles, checks, and sleeps 20 ms, and fails after 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the app to start an activity, checks its class, and starts it. */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each start is matched once.
        // Robolectric only records the start. The activity is built here from that intent so that
        // its extras, such as room_code, reach it.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Registers a new user through the sign-in screen and returns the lobby it lands in. */
    protected LobbyActivity signUp(String name) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.switchToRegister).performClick();
        type(auth, R.id.registerName, name);
        // For example, the first call uses 9876500001, and each later call takes the next number.
        type(auth, R.id.registerPhone, "98765" + String.format("%05d", ++phones));
        type(auth, R.id.registerPassword, "secret1");
        auth.findViewById(R.id.btnRegister).performClick();
        return next(LobbyActivity.class);
    }

    /** Taps the lobby's row of the room (FREE01 is the first) and opens the room. */
    protected static RoomActivity openRoom(LobbyActivity lobby, int row) {
        RecyclerView rooms = lobby.findViewById(R.id.rvRooms);
        // The rows arrive with the asynchronous room list, so the wait lasts until the wanted row
        // exists.
        waitFor(() -> rooms.getChildCount() > row);
        rooms.getChildAt(row).performClick();
        return next(RoomActivity.class);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
