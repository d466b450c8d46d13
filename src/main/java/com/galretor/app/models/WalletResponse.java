/*
 * Wallet reply: the current balance plus recent transactions for TransactionAdapter.
 */
package com.galretor.app.models;

import java.util.List;

public class WalletResponse {
    public double balance;
    public List<WalletTransaction> recent;
}
