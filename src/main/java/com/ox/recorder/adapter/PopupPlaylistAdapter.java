/*
 * Lists the audio player's files so one can be chosen to play, and marks the chosen one with a
 * check icon. The adapter reads the player's own list, so both share the items and their selected
 * flags. A tap moves the selected flag from the player's current index to the tapped row, updates
 * the player's index and notifies the listener.
 */
package com.ox.recorder.adapter;

import app.audio.model.RecordFileInfo;
import app.audio.AudioPlayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;

import java.util.List;

public class PopupPlaylistAdapter extends RecyclerView.Adapter<PopupPlaylistAdapter.PopupPlaylistViewHolder> {
    public List<RecordFileInfo> items;
    public AudioPlayer player;
    public OnChangeListener listener;

    public PopupPlaylistAdapter(AudioPlayer player) {
        this.items = player.getFiles();
        this.player = player;
    }

    /**
     * Requires player.getCurrentIndex() to be a valid index into items. The old flag is cleared
     * before the new one is set, so tapping the current row leaves it selected. No notify call is
     * made here, so the check icons change only when rows are bound again.
     */
    private void selectItem(int position, View v) {
        items.get(player.getCurrentIndex()).setSelected(false);
        items.get(position).setSelected(true);
        player.setCurrentIndex(position);
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PopupPlaylistViewHolder holder, int position) {
        RecordFileInfo item = items.get(position);
        holder.nameView.setText(item.getTitle());
        holder.root.setOnClickListener(v -> {
            selectItem(position, v);
        });
        // The icon is set both ways because recycled holders keep the visibility from their
        // previous item.
        if (item.isSelected()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public PopupPlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_index, parent, false);
        return new PopupPlaylistViewHolder(v);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // No null check here: items comes from player.getFiles() at construction.
        return items.size();
    }

    public static class PopupPlaylistViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameView;
        public ImageView checkIcon;

        public PopupPlaylistViewHolder(@NonNull View v) {
            super(v);
            this.root = v;
            nameView = v.findViewById(R.id.tv_name);
            checkIcon = v.findViewById(R.id.iv_play_selected);
        }
    }

    public interface OnChangeListener {
        public void onChanged();
    }
}
