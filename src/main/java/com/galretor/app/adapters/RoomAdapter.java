/*
 * Feeds a RecyclerView list of rooms, one item_room row each, showing the code, the entry fee, the
 * player count and a status line for game time. setRooms swaps in a new list and redraws every
 * row. onBindViewHolder picks the status line from the room's game status and schedule, using
 * getCountdown and formatTime, which both read timestamps as Asia/Kolkata local time. Tapping a
 * row hands that Room to the listener given at construction.
 */
package com.galretor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretor.app.R;
import com.galretor.app.models.Room;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> {

    /**
     * Callback for a tapped row; the bound Room is passed as is, whatever its game status.
     */
    public interface OnRoomClickListener {
        void onJoinRoom(Room room);
    }

    /**
     * Starts empty, so getItemCount returns 0 before setRooms is called; the list later given to
     * setRooms is kept rather than copied.
     */
    private List<Room> rooms = new ArrayList<>();
    private OnRoomClickListener listener;

    public RoomAdapter(OnRoomClickListener listener) {
        this.listener = listener;
    }

    public void setRooms(List<Room> rooms) {
        // A null list becomes an empty one so binding and counting never touch null;
        // notifyDataSetChanged then rebinds all rows, since no per-item diff is done.
        this.rooms = rooms != null ? rooms : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_room, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Room room = rooms.get(position);
        holder.tvRoomCode.setText(room.code != null ? room.code : "------");
        // "%.0f" drops the decimals, so an entryFee of 25.0 shows as "₹25 Entry".
        holder.tvEntryFee.setText("₹" + String.format("%.0f", room.entryFee) + " Entry");
        // usersCount wins when positive; otherwise the users list is counted, or 0 if it is null.
        // For example, usersCount 0 with three RoomUser entries shows "3/" and then maxPlayers.
        int activePlayers = room.usersCount > 0 ? room.usersCount : (room.users != null ? room.users.size() : 0);
        holder.tvPlayerCount.setText(activePlayers + "/" + room.maxPlayers + " players");

        // Show running state, countdown, or scheduled time
        if ("running".equals(room.gameStatus)) {
            holder.tvGameTime.setText("🔴 Live");
            holder.tvGameTime.setTextColor(0xFFCC0000);
        } else if ("starting".equals(room.gameStatus)) {
            // For a starting game the countdown targets gameStartTime; a missing, unparseable or
            // past time gives null, and the text falls back to "Starting".
            String countdown = getCountdown(room.gameStartTime);
            holder.tvGameTime.setText("⏳ " + (countdown != null ? countdown : "Starting"));
            holder.tvGameTime.setTextColor(0xFFE6A800);
        } else if (room.scheduledAt != null && !room.scheduledAt.isEmpty()) {
            // Try countdown string first; fall back to formatted time
            String countdown = getCountdown(room.scheduledAt);
            // A null countdown here means scheduledAt could not be parsed or is already past;
            // formatTime then shows the clock time, or "Scheduled" if that also fails.
            if (countdown != null) {
                holder.tvGameTime.setText("⏳ " + countdown);
                holder.tvGameTime.setTextColor(0xFFE6A800);
            } else {
                String timeStr = formatTime(room.scheduledAt);
                holder.tvGameTime.setText("⏰ " + (timeStr.isEmpty() ? "Scheduled" : timeStr));
                holder.tvGameTime.setTextColor(0xFF3B82F6);
            }
        } else {
            // Reached when gameStatus is neither "running" nor "starting" and scheduledAt is null
            // or empty.
            holder.tvGameTime.setText("🟢 Open");
            holder.tvGameTime.setTextColor(0xFF2E7D32);
        }

        // Set on every bind because recycled rows would otherwise keep the previous room's
        // listener; capturing room ties the click to this position's data.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onJoinRoom(room);
        });
    }

    /**
     * Parses and re-formats in the same Asia/Kolkata zone, so the shown hour, minute, AM/PM, day
     * and short month match the input's fields unchanged. Any parse failure returns "", which the
     * caller turns into "Scheduled".
     */
    private String formatTime(String isoTime) {
        if (isoTime == null || isoTime.isEmpty()) return "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            Date date = sdf.parse(isoTime);
            if (date == null) return "";
            SimpleDateFormat out = new SimpleDateFormat("hh:mm a, dd MMM", Locale.US);
            out.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            return out.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null for empty, unparseable or past times. Minutes are truncated whole minutes: a
     * target 5,430,000 ms away gives 90 minutes, so "Starts in 1h 30m". A target 45,000 ms away
     * gives 0 minutes, so "Starting now".
     */
    private String getCountdown(String isoTime) {
        if (isoTime == null || isoTime.isEmpty()) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            Date target = sdf.parse(isoTime);
            if (target == null) return null;
            long diff = target.getTime() - System.currentTimeMillis();
            if (diff <= 0) return null;
            long totalMins = diff / 60000;
            long hrs = totalMins / 60;
            long mins = totalMins % 60;
            if (hrs > 0) return "Starts in " + hrs + "h " + mins + "m";
            if (mins > 0) return "Starts in " + mins + "m";
            return "Starting now";
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() { return rooms.size(); }

    /**
     * Looks up the four TextViews once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoomCode, tvEntryFee, tvPlayerCount, tvGameTime;

        ViewHolder(View v) {
            super(v);
            tvRoomCode    = v.findViewById(R.id.tvRoomCode);
            tvEntryFee    = v.findViewById(R.id.tvEntryFee);
            tvPlayerCount = v.findViewById(R.id.tvPlayerCount);
            tvGameTime    = v.findViewById(R.id.tvGameTime);
        }
    }
}
