/*
 * Turns data source load events into the full-page loading view and the list footer. When an
 * event's hasData flag is set and the adapter holds no items, the full-page view shows a loading,
 * empty, server-error or no-network state. When the flag is clear, errors show only as toasts and
 * loading shows in the footer. The footer is added to the page list once items exist. Its has-more
 * state follows the data source after every finish or error. Tapping retry on the loading view
 * refreshes the data source, which fires these events again.
 */
package com.kwad.components.ct.horizontal.feed.presenter;

import android.graphics.Color;

import com.kwad.components.core.widget.page.AdPageLoader;
import com.kwad.components.ct.horizontal.feed.base.HorizontalFeedBasePresenter;
import com.kwad.components.ct.horizontal.feed.base.HorizontalFeedCallerContext;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.components.ct.widget.FooterView;
import com.kwad.components.ct.widget.KSPageLoadingView;
import com.kwad.sdk.R;
import com.kwad.sdk.core.network.ErrorCode;
import com.kwad.sdk.lib.pagelist.PageDataSource;
import com.kwad.sdk.lib.pagelist.PageListener;
import com.kwad.sdk.lib.pagelist.PageListenerAdapter;
import com.kwad.sdk.lib.widget.recycler.PageAdapter;
import com.kwad.sdk.lib.widget.recycler.PageList;
import com.kwad.sdk.utils.NetworkUtils;
import com.kwad.sdk.utils.ToastUtils;

public final class FeedLoadingPresenter extends HorizontalFeedBasePresenter {

    private AdPageLoader pageLoader;
    private PageDataSource<?, CtAdTemplate> dataSource;
    private PageAdapter<CtAdTemplate, ?> adapter;
    private PageList pageList;
    private KSPageLoadingView loadingView;
    private FooterView footerView;

    /**
     * The null check covers a retry tap before onBind has set the data source.
     */
    private KSPageLoadingView.RetryClickListener retryClickListener = new KSPageLoadingView.RetryClickListener() {
        @Override
        public void onRetryClick() {
            if (dataSource != null) {
                dataSource.refresh();
            }
        }
    };
    private PageListener pageListener = new PageListenerAdapter() {
        @Override
        public void onError(boolean hasData, int errorCode, String msg) {
            // Hides the loading state first, so at most one of the states that follow is visible.
            loadingView.hide();
            if (hasData) {
                if (adapter.isEmpty()) {//没有数据，页面显示缺省页
                    if (ErrorCode.NO_VIDEO.errorCode == errorCode) {//无视频
                        loadingView.showEmpty();
                    } else if (NetworkUtils.isNetworkConnected(loadingView.getContext())) {
                        loadingView.showServerError(pageLoader.getErrorStyle());//服务端错误
                    } else {
                        loadingView.showNoNetwork(pageLoader.getErrorStyle());//无网络提示
                    }
                }
            } else {
                if (ErrorCode.NO_NETWORK.errorCode == errorCode) {//无网络提示，不显示缺省页
                    ToastUtils.showNoNetworkToast(getContext());
                } else if (ErrorCode.NO_VIDEO.errorCode == errorCode) {//无视频，不显示缺省页
                    ToastUtils.showNoVideoToast(getContext());
                } else {
                    ToastUtils.showServerErrorToast(getContext());//服务端错误
                }
            }
            // The footer's has-more state is updated on errors too, so it matches the data source
            // even when the load failed.
            footerView.setHasMore(dataSource.hasMore());
        }

        @Override
        public void onStartLoading(boolean hasData, boolean hasMore) {
            // With the hasData flag set and items already listed, nothing is shown, so the
            // existing list stays on screen during the load.
            if (hasData) {
                if (adapter.isEmpty()) {
                    loadingView.showLoading();
                }
            } else {
                footerView.showLoading();
            }
        }

        @Override
        public void onFinishLoading(boolean hasData, boolean hasMore) {
            loadingView.hide();
            if (hasData) {
                if (adapter.isEmpty()) {//没有数据，页面显示缺省页
                    // A finished load that leaves the adapter empty shows the server-error page,
                    // not the empty page that onError uses for no-video.
                    loadingView.showServerError(pageLoader.getErrorStyle());//服务端错误
                } else {//有数据
                    // This guard keeps the footer from being added again each time a later load
                    // finishes.
                    if (!pageList.containsFooterView(footerView)) {//检查是否添加了footerView
                        pageList.addFooterView(footerView);
                    }
                }
            }
            footerView.setHasMore(dataSource.hasMore());
        }
    };

    @Override
    public void onBind() {
        super.onBind();
        pageLoader = ((HorizontalFeedCallerContext) mCallerContext).mPageLoader;
        dataSource = ((HorizontalFeedCallerContext) mCallerContext).mDataSource;
        adapter = ((HorizontalFeedCallerContext) mCallerContext).mAdapter;
        pageList = ((HorizontalFeedCallerContext) mCallerContext).mPageList;
        // Registered here and unregistered in onUnbind. Each bind/unbind pair adds and removes
        // exactly one listener.
        dataSource.registerListener(pageListener);
        loadingView.setRetryClickListener(retryClickListener);
        loadingView.setScene(((HorizontalFeedCallerContext) mCallerContext).mSceneImpl);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadingView = (KSPageLoadingView) findViewById(R.id.ksad_page_loading);
        // The footer is built once per onCreate and reused for every load. It is only attached to
        // the list after items arrive.
        footerView = new FooterView(getContext(), true, "无更多内容");
        footerView.setBackgroundColor(Color.parseColor("#f8f8f8"));
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        dataSource.unregisterListener(pageListener);
        // Clearing the retry listener stops taps after unbind from refreshing the data source.
        loadingView.setRetryClickListener(null);
    }
}
