/*
 * Tab rows show the titles in list order, and one row, selectedPosition, is drawn bold in the
 * selected color. setSelectedPosition moves that mark by rebinding only the old and the new row. A
 * tap only reports the row's current position to the listener; the adapter never changes the
 * selection by itself, so the new tab stays plain until setSelectedPosition is called.
 */
package com.kc.openset.news;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.R;

import java.util.List;

/**
 * The strip of category tabs. The selected tab is highlighted; a tap is handed to the listener,
 * which moves the selection and shows that category.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.TabHolder> {

    private final Context context;
    private final List<String> titles;
    private final RecycleItemListener listener;
    /**
     * Starts at 0, so the first tab shows as selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    public NewsAdapter(Context context, List<String> titles, RecycleItemListener listener) {
        this.context = context;
        this.titles = titles;
        this.listener = listener;
    }

    /**
     * Rebinds just the two affected rows: moving from 2 to 5 notifies row 2, which loses its bold
     * and color, and row 5, which gains them. Passing the current position notifies that row
     * twice.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oset_item_news_tab, parent, false);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.title.setText(titles.get(position));
        holder.title.setSelected(selected);
        // Color and weight are set in both branches on every bind, because a recycled holder keeps
        // the styling of the row it showed before.
        holder.title.setTextColor(context.getResources().getColor(selected ? R.color.oset_news_tab_selected : R.color.oset_news_tab));
        holder.title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // getAdapterPosition is read at tap time rather than capturing position, so the index
        // stays right after rows shift without a rebind.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_tab);
        }
    }
}
