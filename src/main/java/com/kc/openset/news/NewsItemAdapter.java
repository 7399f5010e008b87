/*
 * Each NewsItem gets a row kind of its own. An item whose getView is non-null is shown inside a
 * frame, and any other item gets a text row with its title and source. getItemViewType picks the
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it according
 * to the holder's class. The list is held by reference, so whoever owns it must notify the adapter
 * after changing it.
 */
package com.kc.openset.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.R;
import com.kc.openset.bean.NewsItem;

import java.util.List;

/**
 * The rows of one category: articles (title and source; a tap goes to the listener) and the views
 * placed among them (feed ads, video content), each shown in a row of its own.
 */
public class NewsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NEWS = 0;
    private static final int TYPE_VIEW = 1;

    private final Context context;
    private final List<NewsItem> items;
    private final RecycleItemListener listener;

    public NewsItemAdapter(Context context, List<NewsItem> items, RecycleItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An item with a view always takes the view row, whatever its title; this must agree with
        // the instanceof check in onBindViewHolder.
        return items.get(position).getView() != null ? TYPE_VIEW : TYPE_NEWS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_VIEW) {
            return new ViewRowHolder(inflater.inflate(R.layout.oset_item_news_view, parent, false));
        }
        return new NewsHolder(inflater.inflate(R.layout.oset_item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewsItem item = items.get(position);
        if (holder instanceof ViewRowHolder) {
            FrameLayout container = ((ViewRowHolder) holder).container;
            View view = item.getView();
            // Skips re-adding when the view is already in this container, so rebinding the same
            // row leaves it attached. A view can have only one parent, so it is first removed from
            // wherever it sits, such as a container now recycled for another position.
            if (view.getParent() != container) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Clears the view a recycled container showed for an earlier item.
                container.removeAllViews();
                container.addView(view);
            }
            // View rows get no click listener here; any taps are left to the placed view itself.
            return;
        }
        NewsHolder news = (NewsHolder) holder;
        news.title.setText(item.getTitle());
        news.source.setText(item.getSource());
        // The position is read when the row is tapped, so it stays correct after rows move without
        // a rebind.
        news.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;

        NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_news_title);
            source = itemView.findViewById(R.id.tv_news_source);
        }
    }

    static class ViewRowHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        ViewRowHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_news_view);
        }
    }
}
