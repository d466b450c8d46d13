/*
 * Renders a room's chat messages in item_chat rows. setMessages replaces the whole list and
 * redraws every row, and each bind fills a holder's two text views from the message at that
 * position.
 */
package com.galretor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.R;
import com.galretor.app.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a room's chat, one row a message: the sender's name and the text.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount works before any data arrives.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    public void setMessages(List<ChatMessage> messages) {
        // The given list is kept, not copied, and null becomes an empty list.
        this.messages = messages != null ? messages : new ArrayList<>();
        // Redraws every row because the whole list was swapped.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
        ChatMessage m = messages.get(pos);
        // A message without a sender gets a blank label. Otherwise "Asha" is shown as "Asha:".
        h.tvUserName.setText(m.userName != null ? m.userName + ":" : "");
        h.tvMessage.setText(m.message);
    }

    @Override
    public int getItemCount() { return messages.size(); }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName, tvMessage;

        ViewHolder(View v) {
            super(v);
            tvUserName = v.findViewById(R.id.tvUserName);
            tvMessage  = v.findViewById(R.id.tvMessage);
        }
    }
}
