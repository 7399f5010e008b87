// Stand-in of the OpenSet ad/content SDK (com.kc.openset): a small replacement of the SDK's repackaged
// SmartRefreshLayout. It holds one list (a RecyclerView): pulling the list down from its top past a
// threshold and letting go refreshes; scrolling the list to its end loads more. A header and a footer
// line tell the state until finishRefresh / finishLoadMore.
package com.kc.openset.view.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.R;
import com.kc.openset.view.srl.api.RefreshLayout;
import com.kc.openset.view.srl.listener.OnLoadMoreListener;
import com.kc.openset.view.srl.listener.OnRefreshListener;

/**
 * Wraps one child view: a pull down from its top that passes a 60 dp threshold (the finger's
 * travel is halved) refreshes on release, and a RecyclerView scrolled to its end loads more, with
 * plain text lines as header and footer. Unlike the library's SmartRefreshLayout, load-more here
 * comes only from scrolling a RecyclerView to its end, never from pulling the list up. The list
 * also jumps back without animation when finishRefresh is called.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int threshold;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = line(context, Gravity.TOP);
        footer = line(context, Gravity.BOTTOM);
    }

    private TextView line(Context context, int gravity) {
        TextView line = new TextView(context);
        line.setGravity(Gravity.CENTER);
        line.setHeight(threshold);
        line.setTextColor(getResources().getColor(R.color.oset_news_source_text));
        line.setBackgroundColor(getResources().getColor(R.color.oset_news_page));
        line.setVisibility(GONE);
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return line;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header);
        addView(footer);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
                    if (dy > 0 && !list.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        pull(0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
        return this;
    }

    private void loadMore() {
        if (loadingMore || refreshing || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        footer.setText(R.string.oset_srl_loading);
        footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    /** Moves the list down by offset, the header showing above it. */
    private void pull(float offset) {
        content.setTranslationY(offset);
        header.setVisibility(offset > 0 ? VISIBLE : GONE);
        header.setTranslationY(offset - threshold);
        header.setText(refreshing ? R.string.oset_srl_refreshing
                : offset >= threshold ? R.string.oset_srl_release : R.string.oset_srl_pull);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore
                && event.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float offset = Math.max(0, (event.getY() - downY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pull(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP && refreshListener != null) {
                    refreshing = true;
                    pull(threshold);
                    refreshListener.onRefresh(this);
                } else {
                    pull(0);
                }
                break;
        }
        return true;
    }
}
