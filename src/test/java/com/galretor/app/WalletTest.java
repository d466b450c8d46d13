/*
 * Covers the money screens reached from the lobby: a deposit through AddMoneyActivity and
 * DepositQrActivity paid with a UTR, the local amount check, the wallet's balance and transaction
 * list, and withdrawals. The flows go from screen to screen with next(...), which is given the
 * class of the screen the last click should have started. server.requests shows when local checks
 * refuse input without sending a request.
 */
package com.galretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.activities.AddMoneyActivity;
import com.galretor.app.activities.DepositQrActivity;
import com.galretor.app.activities.LobbyActivity;
import com.galretor.app.activities.WalletActivity;
import com.galretor.app.activities.WithdrawActivity;

import org.junit.Test;

public class WalletTest extends AppTestBase {

    /**
     * Opens the add-money screen with openButton, picks an amount with a quick chip, submits, and
     * returns the QR screen that the submit starts.
     */
    private static DepositQrActivity startDeposit(Activity from, int openButton, int chip) {
        from.findViewById(openButton).performClick();
        AddMoneyActivity addMoney = next(AddMoneyActivity.class);
        addMoney.findViewById(chip).performClick();
        addMoney.findViewById(R.id.btnSubmit).performClick();
        return next(DepositQrActivity.class);
    }

    /**
     * Sends a 12-digit UTR, waits for the success toast and checks that the QR screen closes
     * itself.
     */
    private static void payByUtr(DepositQrActivity qr) {
        type(qr, R.id.etUtr, "412345678901");
        qr.findViewById(R.id.btnSubmitUtr).performClick();
        waitForToast(qr.getString(R.string.deposit_success));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void aDepositOpensTheQrScreenAndItsUtrCreditsTheWallet() {
        LobbyActivity lobby = signUp("Asha");
        DepositQrActivity qr = startDeposit(lobby, R.id.btnAddMoney, R.id.btnQuick500);
        // 0 is the default for a missing extra, so a positive value shows a transaction id was
        // passed along.
        assertTrue(qr.getIntent().getIntExtra("transaction_id", 0) > 0);
        assertEquals("₹500.00", text(qr, R.id.tvAmount));
        assertEquals(server.upiId, text(qr, R.id.tvUpiId));
        assertEquals(server.payee, text(qr, R.id.tvPayee));
        ImageView code = qr.findViewById(R.id.ivQrCode);
        // The QR image loads asynchronously, so the test waits until the ImageView has a drawable.
        waitFor(() -> code.getDrawable() != null);

        qr.findViewById(R.id.btnCopyUpi).performClick();
        ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the UPI id in the clipboard as the first item of the clip.
        assertEquals(server.upiId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        int before = server.requests;
        // Submitting with no UTR shows an error on the screen and sends no request.
        qr.findViewById(R.id.btnSubmitUtr).performClick();
        assertEquals("Please enter the UTR number", text(qr, R.id.tvError));
        assertEquals(before, server.requests);
        payByUtr(qr);

        lobby.findViewById(R.id.tvBalance).performClick();
        WalletActivity wallet = next(WalletActivity.class);
        // The balance is 500 only after the UTR has been sent, which credits the deposit.
        waitFor(() -> text(wallet, R.id.tvBalance).equals("₹500.00"));
    }

    @Test
    public void anAmountOutOfRangeIsRefusedWithoutACall() {
        signUp("Asha").findViewById(R.id.btnAddMoney).performClick();
        AddMoneyActivity addMoney = next(AddMoneyActivity.class);
        int before = server.requests;
        // 50 is below the 100 minimum, so the screen refuses it before any request.
        type(addMoney, R.id.etAmount, "50");
        addMoney.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Amount must be between ₹100 and ₹1,00,000", text(addMoney, R.id.tvError));
        assertEquals(before, server.requests);
    }

    @Test
    public void theWalletListsDepositsWithdrawalsAndFees() {
        LobbyActivity lobby = signUp("Asha");
        // Deposits 1000 through the quick chip and settles it with a UTR.
        payByUtr(startDeposit(lobby, R.id.btnAddMoney, R.id.btnQuick1000));
        openRoom(lobby, 1);   // GOLD50 charges its entry fee

        lobby.findViewById(R.id.tvBalance).performClick();
        WalletActivity wallet = next(WalletActivity.class);
        wallet.findViewById(R.id.btnWithdraw).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        type(withdraw, R.id.etAmount, "200");
        type(withdraw, R.id.etUpiId, "asha@upi");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        waitForToast(withdraw.getString(R.string.withdraw_success));

        // Opens the wallet again from the lobby so a new screen loads the balance and list after
        // the withdrawal.
        lobby.findViewById(R.id.tvBalance).performClick();
        WalletActivity updated = next(WalletActivity.class);
        RecyclerView rows = updated.findViewById(R.id.rvTransactions);
        // Three transactions: the deposit, the entry fee and the withdrawal.
        waitFor(() -> rows.getChildCount() == 3);
        // 1000 deposited, minus the 50 fee, minus the 200 withdrawal, gives 750.
        assertEquals("₹750.00", text(updated, R.id.tvBalance));
        // Newest first: the withdrawal, then the fee, then the deposit. Money taken out shows a
        // minus sign and money paid in shows a plus sign.
        assertEquals("-₹200.00", text(rows.getChildAt(0), R.id.tvAmount));
        assertEquals("-₹50.00", text(rows.getChildAt(1), R.id.tvAmount));
        assertEquals("+₹1000.00", text(rows.getChildAt(2), R.id.tvAmount));
    }

    @Test
    public void aWithdrawalPastTheBalanceShowsTheServersRefusal() {
        // A new user starts with a balance of 0.
        signUp("Asha").findViewById(R.id.tvBalance).performClick();
        next(WalletActivity.class).findViewById(R.id.btnWithdraw).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        type(withdraw, R.id.etAmount, "100");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        // The missing UPI id is caught on the screen, before the amount is sent.
        assertEquals("Please enter your UPI ID", text(withdraw, R.id.tvError));

        type(withdraw, R.id.etUpiId, "asha@upi");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        // With a UPI id the request is sent and refused, because 100 is more than the balance of
        // 0. The refusal arrives asynchronously, so the test waits for it.
        waitFor(() -> text(withdraw, R.id.tvError).equals("Insufficient balance for this withdrawal"));
    }
}
