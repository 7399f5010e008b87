/*
 * Shows a list of policy entries, each with a title, a description and an icon. The inflater is
 * created once from the context and reused for every row, and every row reports view type 0.
 */
package com.ox.recorder.adapter;

import app.audio.model.PolicyItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;

import java.util.List;

public class PolicyAdapter extends RecyclerView.Adapter<PolicyAdapter.PolicyHolder> {
    public List<PolicyItem> items;
    public LayoutInflater inflater;
    public Context context;

    public PolicyAdapter(Context context, List<PolicyItem> items) {
        this.context = context;
        this.items = items;
        // Created once here so onCreateViewHolder does not look up an inflater for each row.
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public PolicyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_policy, parent, false);
        return new PolicyHolder(view);
    }

    @Override
    public void onBindViewHolder(PolicyHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.descView.setText(items.get(position).getContent());
        // The item's type value is used directly as a drawable resource id, so it must hold one.
        holder.iconView.setImageResource(items.get(position).getType());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class PolicyHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView iconView;

        public PolicyHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
