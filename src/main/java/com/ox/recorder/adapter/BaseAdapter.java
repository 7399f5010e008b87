/*
 * Base for adapters that keep their rows in one ArrayList and hold an optional ItemCallback that
 * subclasses can use for item events.
 */
package com.ox.recorder.adapter;

import app.base.ItemCallback;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public Context context;
    public ArrayList<T> items;

    public BaseAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Empties and refills the same list object, so anything else holding that list sees the
     * change, and then redraws every row.
     */
    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setCallback(ItemCallback<T> itemCallback) {
        this.callback = itemCallback;
    }

    public ItemCallback<T> callback;
}
