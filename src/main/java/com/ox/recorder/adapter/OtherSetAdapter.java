/*
 * Renders settings entries as rows with an icon and a title, and forwards a row tap, as the row's
 * bound position, to an optional listener set through setListener.
 */
package com.ox.recorder.adapter;

import app.audio.model.SettingItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;

import java.util.List;

public class OtherSetAdapter extends RecyclerView.Adapter<OtherSetAdapter.ViewHolder> {
    public List<SettingItem> items;
    public Context context;
    public OnItemClickListener listener; // Listener to handle item clicks
    public OtherSetAdapter(Context context, List<SettingItem> items) {
        this.context = context;
        this.items = items;
    }
    @NonNull
    @Override
    public OtherSetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_set_other, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherSetAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        SettingItem item = items.get(position);
        // getIconRes is passed straight to setImageResource, so it must hold a drawable resource
        // id.
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());

        // Handle item click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing. The position passed on is the value
                // captured at this bind, so it goes stale if items shift without a rebind.
                if (listener != null) {
                    listener.onItemClick(position); // Pass the click event to the listener
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) return 0;
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    // OnItemClickListener interface to handle item click events
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // Setter for the listener
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


}
