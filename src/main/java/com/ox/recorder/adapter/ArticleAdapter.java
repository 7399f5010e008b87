/*
 * Lists profile records in a RecyclerView, with each row showing the record's name as the title
 * and its email as the summary. Tapping a row opens WebViewActivity at an address built from
 * ApiConfig.detailUrl and that record's id.
 */
package com.ox.recorder.adapter;

import app.audio.model.ProfileRecord;
import app.util.ApiConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.activity.WebViewActivity;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    /**
     * Can be null; getItemCount treats null as an empty list.
     */
    public List<ProfileRecord> items;
    public Activity activity;

    public ArticleAdapter(Activity activity, List<ProfileRecord> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ProfileRecord item = items.get(position);
        String name = item.getName();
        String email = item.getEmail();
        int id = item.getId();
        holder.titleView.setText(name);
        holder.summaryView.setText(email);
        // The listener is set again on every bind and replaces the one from the row's previous
        // item, so a recycled row always opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is appended as text, so an id of 42 gives detailUrl followed by "42".
                WebViewActivity.launch(activity, ApiConfig.detailUrl + id);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_article, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only swaps the list reference, so the caller must notify the adapter before the rows redraw.
     */
    public void setItems(List<ProfileRecord> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView summaryView;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            summaryView = itemView.findViewById(R.id.tv_summary);
        }
    }
}
