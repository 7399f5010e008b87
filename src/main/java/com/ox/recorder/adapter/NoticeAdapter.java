/*
 * Lists record configurations as text-only rows from a list that can be swapped through setItems.
 */
package com.ox.recorder.adapter;

import app.audio.model.RecordConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    public List<RecordConfig> items;
    public Activity activity;
    
    /**
     * Replaces the list without notifying, so rows keep their old content until the caller
     * notifies the adapter.
     */
    public void setItems(List<RecordConfig> items) {
        this.items = items;
    }
    
    public NoticeAdapter(Activity activity, List<RecordConfig> items) {
        this.activity = activity;
        this.items = items;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_others, parent, false);
        return new ViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        RecordConfig config = items.get(position);
        String url = config.getUrl();
        String title = config.getTitle();
        String path = config.getPath();
        // The title view shows the configuration's URL, the subtitle shows its title, and the
        // detail line shows a localized prefix directly followed by the path.
        holder.titleView.setText(url);
        holder.subtitleView.setText(title);
        holder.detailView.setText(activity.getString(R.string.auto_backup_to)+path);
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (null == items) return 0;
        return items.size();
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_notice_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            detailView = itemView.findViewById(R.id.tv_detail);
        }
    }
}
