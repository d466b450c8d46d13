/*
 * Plays a game in room FREE01 through RoomActivity: starting it and calling numbers, the
 * called-number board, ticket taps, claims from two players, chat, the end of the game, and the
 * leaderboard, sound, share and leave buttons. Most tests begin with startedGame, which leaves
 * Asha hosting a running game with no numbers called yet. Vijay signs up when a test needs a
 * second screen. Numbers are read back through state(), so the tests pass whichever random numbers
 * are called.
 */
package com.galretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.activities.RoomActivity;
import com.galretor.app.api.ApiClient;
import com.galretor.app.models.GameState;
import com.galretor.app.views.TicketView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RoomTest extends AppTestBase {

    /** Asha signs up, opens FREE01 as its host and starts the game. */
    private RoomActivity startedGame() {
        RoomActivity room = openRoom(signUp("Asha"), 0);
        // Host controls appear only once the room data marks Asha as host, and waiting for them
        // keeps the start click from arriving too early.
        waitFor(() -> shown(room, R.id.hostControls));
        room.findViewById(R.id.btnStartGame).performClick();
        waitFor(() -> text(room, R.id.tvGameStatus).equals("🎲 Running (0/90)"));
        return room;
    }

    /**
     * count must be the running total after this call, not the step size. On the third call the
     * test passes 3 and waits for "3 / 90".
     */
    private static void callNumber(RoomActivity room, int count) {
        room.findViewById(R.id.btnNextNumber).performClick();
        waitFor(() -> text(room, R.id.tvCalledCount).equals(count + " / 90"));
    }

    /**
     * Makes a synchronous API call, so it returns only after the server has answered.
     */
    private static GameState state() throws Exception {
        return ApiClient.getInstance().getGameState("FREE01").execute().body();
    }

    /** Taps a ticket cell and waits for the toast it gives. */
    private static void tap(TicketView ticket, int row, int col, String toast) {
        // Finds the centre of a cell on a grid of 9 equal columns and 3 equal rows. For a 900x300
        // view, row 1, column 2 gives x = 2.5*900/9 = 250 and y = 1.5*300/3 = 150.
        float x = (col + 0.5f) * ticket.getWidth() / 9, y = (row + 0.5f) * ticket.getHeight() / 3;
        // One ACTION_UP at that point is sent straight to the view, and the toast is awaited next.
        ticket.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        waitForToast(toast);
    }

    @Test
    public void theHostStartsAndCallsWhileAPlayerGetsNoHostControls() throws Exception {
        RoomActivity room = startedGame();
        callNumber(room, 1);
        int number = state().calledNumbers.get(0);
        assertEquals(String.valueOf(number), text(room, R.id.tvCurrentNumber));
        assertEquals("🎲 Running (1/90)", text(room, R.id.tvGameStatus));
        GridLayout board = room.findViewById(R.id.gridCalledNumbers);
        // The board has one cell for each number from 1 to 90, and the cell for n is at index n-1.
        assertEquals(90, board.getChildCount());
        assertEquals(0xFFFF6B6B, ((ColorDrawable) board.getChildAt(number - 1).getBackground()).getColor());
        // number % 90 is the cell after the called one, and it wraps to cell 0 when 90 was called.
        // With only one number called, that cell must still have the uncalled colour.
        assertEquals(0xFF1E1E2E, ((ColorDrawable) board.getChildAt(number % 90).getBackground()).getColor());

        RoomActivity guest = openRoom(signUp("Vijay"), 0);
        waitFor(() -> text(guest, R.id.tvGameStatus).startsWith("🎲 Running"));
        assertFalse(shown(guest, R.id.hostControls));
        // The hidden button can still be clicked here, so the request is sent. The called count
        // staying at 1 shows the server refused it.
        guest.findViewById(R.id.btnNextNumber).performClick();   // hidden, and refused by the server
        assertEquals(1, state().calledCount);
    }

    @Test
    public void theTicketIsShownAndMarksOnlyCalledNumbers() throws Exception {
        RoomActivity room = startedGame();
        TicketView ticket = room.findViewById(R.id.ticketView);
        // Waits for layout, because tap() computes its coordinates from the view's size.
        waitFor(() -> ticket.getWidth() > 0);
        int[][] numbers = state().game.tickets.get(0).numbers;
        List<Integer> called = state().calledNumbers;
        // Keeps calling numbers until the latest one is on Asha's ticket. The isEmpty check makes
        // sure the first pass calls a number, and count tracks the running total that callNumber
        // expects.
        for (int count = 1; called.isEmpty() || !onTicket(numbers, called.get(called.size() - 1)); count++) {
            callNumber(room, count);
            called = state().calledNumbers;
        }
        // The loop stops at the first called number on the ticket, so this is the only called
        // number there and every other non-zero cell is uncalled.
        int calledNumber = called.get(called.size() - 1);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int n = numbers[row][col];
                if (n == calledNumber) {
                    // Two taps on the same cell toggle it: the first marks it and the second
                    // unmarks it.
                    tap(ticket, row, col, "✅ " + n + " marked! Now press the claim button.");
                    tap(ticket, row, col, "↩️ " + n + " unmarked.");
                } else if (n != 0 && !called.contains(n)) {
                    tap(ticket, row, col, "⛔ Number " + n + " has not been called yet!");
                }
            }
        }
    }

    @Test
    public void aTapBeyondAShortServerGridIsIgnored() {
        RoomActivity room = startedGame();
        TicketView ticket = room.findViewById(R.id.ticketView);
        waitFor(() -> ticket.getWidth() > 0);
        // Row 1 has only two entries and there is no row 2, so the grid is smaller than the 3x9
        // the view divides its area into.
        ticket.setNumbers(new int[][] {{5, 0, 21, 0, 42, 0, 0, 71, 0}, {0, 12}});
        // At half the width and half the height, the tap lands on column 4 of row 1, past that
        // row's two cells.
        ticket.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                ticket.getWidth() / 2f, ticket.getHeight() * 0.5f, 0));   // row 1 has two cells
        ticket.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                ticket.getWidth() / 2f, ticket.getHeight() * 0.9f, 0));   // there is no row 2
        // A normal tap still gives its toast, so the earlier out-of-range taps did not break the
        // view.
        tap(ticket, 0, 0, "⛔ Number 5 has not been called yet!");
    }

    /**
     * Searches every cell in turn. Rows of any length are handled, because each row is walked by
     * its own length.
     */
    private static boolean onTicket(int[][] numbers, int n) {
        for (int[] row : numbers) for (int x : row) if (x == n) return true;
        return false;
    }

    @Test
    public void aClaimIsApprovedOnceAndRefusedAfter() {
        RoomActivity host = startedGame();
        RoomActivity guest = openRoom(signUp("Vijay"), 0);
        waitFor(() -> text(guest, R.id.tvGameStatus).startsWith("🎲 Running"));

        TextView quick3 = guest.findViewById(R.id.btnQuick3);
        // Vijay claims from his own screen, and the claim is approved.
        quick3.performClick();
        waitForToast("🎉 Claim Approved!");
        waitFor(() -> text(guest, R.id.tvClaimedPrizes).equals("🏆 Quick 3  →  👤 Vijay"));
        // After the approval the button shows the winner's name and is disabled.
        assertEquals("✅ Vijay", quick3.getText().toString());
        assertFalse(quick3.isEnabled());

        // the host's screen has not polled since, so its button still sends the claim
        host.findViewById(R.id.btnQuick3).performClick();
        // The host's claim reaches the server, which refuses it because Quick 3 is already
        // claimed.
        waitForToast("Already claimed");
    }

    @Test
    public void chatMessagesShowInlineAndInTheDialog() {
        RoomActivity room = startedGame();
        type(room, R.id.etChatMessage, "Good luck all");
        room.findViewById(R.id.btnSendChat).performClick();
        RecyclerView chat = room.findViewById(R.id.rvChat);
        waitFor(() -> chat.getChildCount() == 1);
        // allText joins the row's texts with spaces, so this is the row's full visible text.
        assertEquals("Asha: Good luck all", allText(chat.getChildAt(0)));

        room.findViewById(R.id.btnChatIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView messages = dialog.findViewById(R.id.rvChatMessages);
        // Checks the adapter's item count, which does not depend on the dialog's list having laid
        // out any rows.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
    }

    @Test
    public void bothFullHousiesCompleteTheGameWithASummary() {
        RoomActivity room = startedGame();
        room.findViewById(R.id.btnFullHousie).performClick();
        // The first Full Housie claim only updates its button. The game ends after the second one.
        waitFor(() -> text(room, R.id.btnFullHousie).equals("✅ Asha"));
        room.findViewById(R.id.btnFullHousie2).performClick();
        waitFor(() -> text(room, R.id.tvGameStatus).equals("🔴 Room Closed"));
        // The summary dialog appears only after the screen sees the closed room, so the test waits
        // until the newest dialog contains the heading.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Game Complete!"));
        String summary = allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The summary text is passed as the failure message so a mismatch shows what was there.
        assertTrue(summary, summary.contains("🏆 Full Housie 1 Asha") && summary.contains("🏆 Full Housie 2 Asha"));
    }

    @Test
    public void leaderboardSoundShareAndLeave() throws Exception {
        RoomActivity room = startedGame();
        room.findViewById(R.id.btnTrophyIcon).performClick();
        String board = allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Three separate texts in the row, joined with spaces by allText.
        assertTrue(board, board.contains("AS Asha HOST"));
        // Closed so that the next click opens a new dialog, which then becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        // a claim the server sends without a prize type is left out of the board
        GameState.ClaimedPrize untyped = new GameState.ClaimedPrize();
        untyped.player = "Vijay";
        // Writes a claim with no type into the private latestClaims field, so the next leaderboard
        // is built from it.
        java.lang.reflect.Field claims = RoomActivity.class.getDeclaredField("latestClaims");
        claims.setAccessible(true);
        claims.set(room, List.of(untyped));
        room.findViewById(R.id.btnTrophyIcon).performClick();
        board = allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The Claims section is shown, but the untyped claim and its player are left out.
        assertTrue(board, board.contains("🏆 Claims") && !board.contains("Vijay"));
        ShadowDialog.getLatestDialog().dismiss();

        room.findViewById(R.id.btnSoundIcon).performClick();
        // One press of the sound icon turns it to muted.
        assertEquals("🔇", text(room, R.id.btnSoundIcon));

        room.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the room's invite code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Invite Code: FREE01"));

        room.findViewById(R.id.btnBack).performClick();
        // Walks from the dialog's content frame to the root of its layout. The last child of that
        // root holds the buttons.
        ViewGroup leave = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) leave.getChildAt(leave.getChildCount() - 1);
        buttons.getChildAt(1).performClick();   // "Leave"
        assertTrue(room.isFinishing());
    }

    /** The texts of a view and its children, joined by spaces. */
    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = allText(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        return sb.toString();
    }
}
