/*
 * Shows wallet transactions in a RecyclerView, one item_transaction row each, with the capitalised
 * type, an icon, a signed and coloured amount, the status and the date. setItems replaces the list
 * and redraws every row. The type string alone picks the icon, the colour and the sign.
 */
package com.galretor.app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.R;
import com.galretor.app.models.WalletTransaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    private List<WalletTransaction> items = new ArrayList<>();

    public void setItems(List<WalletTransaction> items) {
        // Null becomes an empty list so getItemCount and onBindViewHolder never see null; the
        // given list is kept, not copied.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
        WalletTransaction t = items.get(pos);

        String type = (t.type != null) ? t.type : "";
        // Only the first letter is upper-cased, so "entry_fee" shows as "Entry_fee"; a null or
        // empty type shows nothing.
        h.tvType.setText(type.isEmpty() ? "" : type.substring(0, 1).toUpperCase() + type.substring(1));

        // Matching is exact and case-sensitive; any other type, including empty, falls to the
        // default branch with no sign and white text.
        switch (type) {
            case "deposit":
                h.tvIcon.setText("⬇️");
                h.tvAmount.setTextColor(Color.parseColor("#00C853"));
                // Always two decimals: an amount of 100.0 shows "+₹100.00". Deposits and prizes
                // get "+", while withdrawals and entry fees get "-", put in front of the stored
                // amount.
                h.tvAmount.setText("+₹" + String.format("%.2f", t.amount));
                break;
            case "withdraw":
                h.tvIcon.setText("⬆️");
                h.tvAmount.setTextColor(Color.parseColor("#FF1744"));
                h.tvAmount.setText("-₹" + String.format("%.2f", t.amount));
                break;
            case "prize":
                h.tvIcon.setText("🏆");
                h.tvAmount.setTextColor(Color.parseColor("#FFD600"));
                h.tvAmount.setText("+₹" + String.format("%.2f", t.amount));
                break;
            case "entry_fee":
                h.tvIcon.setText("🎮");
                h.tvAmount.setTextColor(Color.parseColor("#FF9100"));
                h.tvAmount.setText("-₹" + String.format("%.2f", t.amount));
                break;
            default:
                h.tvIcon.setText("💰");
                h.tvAmount.setTextColor(Color.WHITE);
                h.tvAmount.setText("₹" + String.format("%.2f", t.amount));
                break;
        }

        h.tvStatus.setText(t.status != null ? t.status : "");
        // Keeps the first 10 characters, the day part of a "yyyy-MM-dd..." timestamp; a shorter
        // string shows whole, and null shows empty.
        h.tvDate.setText(t.createdAt != null
                ? (t.createdAt.length() >= 10 ? t.createdAt.substring(0, 10) : t.createdAt)
                : "");
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Caches the five row views once per inflated row for reuse when binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvIcon, tvType, tvDate, tvAmount, tvStatus;

        ViewHolder(View v) {
            super(v);
            tvIcon   = v.findViewById(R.id.tvIcon);
            tvType   = v.findViewById(R.id.tvType);
            tvDate   = v.findViewById(R.id.tvDate);
            tvAmount = v.findViewById(R.id.tvAmount);
            tvStatus = v.findViewById(R.id.tvStatus);
        }
    }
}
