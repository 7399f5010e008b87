/*
 * Keeps at most one feed item's video playing and moves playback as the list scrolls or a video
 * ends. currentPosition is the key of the playing holder in the caller context's mItemHolders. The
 * scroll listener sets scrollState once that item is mostly out of view. When scrolling stops, it
 * stops every holder and starts the first completely visible item, provided the auto-play checks
 * pass. The PlayListener stored in the caller context lets items start, pause and report
 * completion or errors. Completion advances to the next position and scrolls to it. After a load
 * finishes, item 0 auto-plays if at least 70% of it is visible. The shared mPlayPaused flag gates
 * both condition checks.
 */
package com.kwad.components.ct.horizontal.feed.presenter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kwad.components.core.page.recycle.RecyclerHelper;
import com.kwad.components.ct.horizontal.config.HorizontalFeedConfig;
import com.kwad.components.ct.horizontal.settings.HorizontalFeedSwitch;
import com.kwad.components.ct.horizontal.feed.base.HorizontalFeedBasePresenter;
import com.kwad.components.ct.horizontal.feed.base.HorizontalFeedCallerContext;
import com.kwad.components.ct.horizontal.feed.item.holder.FeedItemHolder;
import com.kwad.components.ct.horizontal.feed.item.presenter.play.PlayListener;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.display.util.ScreenUtils;
import com.kwad.sdk.lib.pagelist.PageDataSource;
import com.kwad.sdk.lib.pagelist.PageListener;
import com.kwad.sdk.lib.pagelist.PageListenerAdapter;
import com.kwad.sdk.lib.widget.recycler.PageAdapter;
import com.kwad.sdk.lib.widget.recycler.RecyclerScrollUtils;
import com.kwad.sdk.utils.NetworkUtils;
import com.kwad.sdk.utils.ViewVisibilityUtils;

public final class FeedScrollPlayPresenter extends HorizontalFeedBasePresenter {

    private RecyclerView recyclerView;
    private PageAdapter<CtAdTemplate, ?> adapter;
    private PageDataSource<?, CtAdTemplate> dataSource;
    /**
     * Stays -1 until onBind sets it to 0. After that, start, onPlayCompleted and idle scrolling
     * each reassign it.
     */
    private int currentPosition = -1;
    // 0: 无需切换，1: 向上滑出，2: 向下滑出
    private int scrollState = 0;

    /**
     * Acts only on a finish event with the hasData flag set and a non-empty adapter, and only when
     * the auto-play checks pass.
     */
    private PageListener pageListener = new PageListenerAdapter() {
        @Override
        public void onFinishLoading(boolean hasData, boolean hasMore) {
            if (hasData) {
                if (!adapter.isEmpty()) {
                    if (checkAutoPlayConditions()) {
                        if (((HorizontalFeedCallerContext) mCallerContext).mPlayListener != null) {
                            ((HorizontalFeedCallerContext) mCallerContext).mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs as a posted task on the UI thread, which gives the list
                                    // a chance to lay out the new items before position 0 is
                                    // looked up.
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) ((HorizontalFeedCallerContext) mCallerContext).mRecyclerView.getLayoutManager();
                                    View firstView = layoutManager.findViewByPosition(0);
                                    // Item 0 starts only if at least 70% of it is shown. If the
                                    // list is scrolled away from the top, nothing plays.
                                    if (!ViewVisibilityUtils.isVisibleByPercent(firstView, 70)) {
                                        return;
                                    }
                                    ((HorizontalFeedCallerContext) mCallerContext).mPlayListener.start(0);
                                }
                            });
                        }
                    }
                }
            }
        }
    };
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state acts. A non-zero scrollState means onScrolled judged the current
            // item to have left the view.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //自动播放机制
                if (scrollState != 0) {
                    // When auto-play is not allowed, the current item is reported ended with code
                    // 2 and every holder is stopped. This returns without clearing scrollState, so
                    // the next idle state runs this check again.
                    if (!checkAutoPlayConditions()) {
                        FeedItemHolder itemHolderCurrent = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(currentPosition);
                        if (itemHolderCurrent != null) {
                            itemHolderCurrent.mPlayController.reportPlayEnd(2);
                        }
                        for (FeedItemHolder itemHolder : ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.values()) {
                            if (itemHolder != null) {
                                itemHolder.mPlayController.stopPlay(true);
                            }
                        }
                        return;
                    }
                    // Auto-play is allowed. The same end report and stop of all holders run before
                    // the new item is chosen, so two videos never play at once.
                    FeedItemHolder itemHolderCurrent = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(currentPosition);
                    if (itemHolderCurrent != null) {
                        itemHolderCurrent.mPlayController.reportPlayEnd(2);
                    }
                    for (FeedItemHolder itemHolder : ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.values()) {
                        if (itemHolder != null) {
                            itemHolder.mPlayController.stopPlay(true);
                        }
                    }
                    // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                    // when no item is fully visible. In that case -1 becomes currentPosition.
                    currentPosition = RecyclerHelper.getLinearLayoutManager(recyclerView).findFirstCompletelyVisibleItemPosition();
                    FeedItemHolder itemHolder = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(currentPosition);
                    if (itemHolder != null) {
                        itemHolder.mPlayController.start(false);
                    }
                    // Resetting here means the next switch needs onScrolled to flag the current
                    // item as scrolled out again.
                    scrollState = 0;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A scroll with no vertical movement cannot change which item leaves the view.
            if (dy == 0) {
                return;
            }
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            View currentView = llm.findViewByPosition(currentPosition);
            // The current item has no laid-out view, so it is fully off screen. Scrolling down (dy
            // > 0) sets 2, and scrolling up sets 1.
            if (currentView == null) {
                scrollState = dy > 0 ? 2 : 1;
                return;
            }
            // While at least 80% of the current item is visible, any earlier switch flag is
            // cleared.
            if (ViewVisibilityUtils.isVisibleByPercent(currentView, 80)) {
                scrollState = 0;
                return;
            }
            int displayTop = ScreenUtils.getLocationOnScreen(recyclerView)[1];
            int displayHeight = recyclerView.getHeight();
            int itemHeight = currentView.getHeight();
            int itemTop = ScreenUtils.getLocationOnScreen(currentView)[1];
            int displayBottom = displayTop + displayHeight;
            int itemBottom = itemTop + itemHeight;
            if (dy > 0) {
                // Scrolling down flags the item once more than 2/10 of its height is above the
                // list's top. Example: itemHeight 500 gives a threshold of 100 by integer math.
                // With itemTop at 850 and displayTop at 1000, the overlap is 150, which exceeds
                // 100, so state becomes 2.
                if (displayTop > itemTop && displayTop - itemTop > (itemHeight * 2) / 10) {
                    scrollState = 2;
                }
            } else {
                // Scrolling up to the very top, while another item is current, flags a switch at
                // once so item 0 can take over.
                int firstPosition = RecyclerHelper.getLinearLayoutManager(recyclerView).findFirstVisibleItemPosition();
                if (firstPosition == 0 && currentPosition != firstPosition) {
                    scrollState = 1;
                    return;
                }
                // This mirrors the downward case. It flags 1 when more than 2/10 of the item's
                // height extends below the list's bottom edge.
                if (itemBottom > displayBottom && itemBottom - displayBottom > (itemHeight * 2) / 10) {
                    scrollState = 1;
                }
            }
        }
    };
    private PlayListener playListener = new PlayListener() {
        @Override
        public void start(int position) {
            // Every holder is stopped first, so only the requested position plays.
            for (FeedItemHolder itemHolder : ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.values()) {
                if (itemHolder != null) {
                    itemHolder.mPlayController.stopPlay(true);
                }
            }
            // The flag is true only when restarting the item that is already current, and it is
            // passed through to that holder's start call.
            boolean addViewHolder = currentPosition == position;
            currentPosition = position;
            FeedItemHolder currentItemHolder = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(currentPosition);
            if (currentItemHolder != null) {
                currentItemHolder.mPlayController.start(addViewHolder);
            }
            ((HorizontalFeedCallerContext) mCallerContext).mPlayPaused = false;
        }

        @Override
        public void pause(int position) {
            FeedItemHolder itemHolder = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(position);
            if (itemHolder != null) {
                // Unlike the other paths, this passes false to stopPlay. It also sets mPlayPaused,
                // which then fails both condition checks until start or a completion clears it.
                itemHolder.mPlayController.stopPlay(false);
            }
            ((HorizontalFeedCallerContext) mCallerContext).mPlayPaused = true;
        }

        @Override
        public void onPlayCompleted(int position) {
            if (checkPlayPrerequisites()) {
                // Completions from items other than the current one are ignored, but mPlayPaused
                // is still cleared below.
                if (position == currentPosition) {
                    FeedItemHolder itemHolder = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(currentPosition);
                    if (itemHolder != null) {
                        itemHolder.mPlayController.stopPlay(true);
                        itemHolder.mPlayController.reportPlayEnd(1);
                    }
                    // This advances by exactly one. Example: item 3 finishes, so it is stopped and
                    // reported with code 1, item 4's holder starts, and the list scrolls to
                    // position 4.
                    currentPosition++;
                    FeedItemHolder itemHolderNext = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(currentPosition);
                    if (itemHolderNext != null) {
                        itemHolderNext.mPlayController.start(false);
                    }
                    RecyclerScrollUtils.scrollToPosition(recyclerView, currentPosition);
                }
            }
            ((HorizontalFeedCallerContext) mCallerContext).mPlayPaused = false;
        }

        @Override
        public void onPlayError(int position) {
            FeedItemHolder itemHolder = ((HorizontalFeedCallerContext) mCallerContext).mItemHolders.get(position);
            if (itemHolder != null) {
                // Only reports the error with code 5. Playback does not advance and
                // currentPosition is unchanged.
                itemHolder.mPlayController.reportPlayEnd(5);
            }
        }
    };

    @Override
    public void onBind() {
        super.onBind();
        recyclerView = ((HorizontalFeedCallerContext) mCallerContext).mRecyclerView;
        adapter = ((HorizontalFeedCallerContext) mCallerContext).mAdapter;
        dataSource = ((HorizontalFeedCallerContext) mCallerContext).mDataSource;
        // Each registration here has a matching removal in onUnbind, except the PlayListener
        // stored in the caller context.
        dataSource.registerListener(pageListener);
        ((HorizontalFeedCallerContext) mCallerContext).mRecyclerView.addOnScrollListener(scrollListener);
        ((HorizontalFeedCallerContext) mCallerContext).mPlayListener = playListener;
        // Starting at 0 makes the first item the current one, matching the auto-play of item 0
        // after loading.
        currentPosition = 0;
        scrollState = 0;
        ((HorizontalFeedCallerContext) mCallerContext).mAutoPlayEnabled = HorizontalFeedConfig.isAutoPlayEnabled();
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        ((HorizontalFeedCallerContext) mCallerContext).mRecyclerView.removeOnScrollListener(scrollListener);
        dataSource.unregisterListener(pageListener);
    }

    /**
     * 检查播放条件是否都满足
     */
    private boolean checkPlayPrerequisites() {
        // Used for continuing playback after a completion. It needs playback enabled, no pause,
        // and either a network connection or the mPlayWithoutNetwork flag.
        return HorizontalFeedConfig.isPlayEnabled()
                && mCallerContext != null
                && !((HorizontalFeedCallerContext) mCallerContext).mPlayPaused
                && (NetworkUtils.isNetworkConnected(getContext()) || ((HorizontalFeedCallerContext) mCallerContext).mPlayWithoutNetwork);
    }

    /**
     * 检查自动播放条件是否都满足
     */
    private boolean checkAutoPlayConditions() {
        // Adds two rules to the playback checks: the caller context's auto-play flag must be on,
        // and off Wi-Fi the wifi-only auto-play switch must be off. For example, a device on
        // mobile data with that switch on never auto-plays.
        return HorizontalFeedConfig.isPlayEnabled()
                && mCallerContext != null
                && ((HorizontalFeedCallerContext) mCallerContext).mAutoPlayEnabled
                && !((HorizontalFeedCallerContext) mCallerContext).mPlayPaused
                && (NetworkUtils.isNetworkConnected(getContext()) || ((HorizontalFeedCallerContext) mCallerContext).mPlayWithoutNetwork)
                && (NetworkUtils.isWifiConnected(getContext()) || !HorizontalFeedSwitch.isWifiOnlyAutoPlay());
    }
}
