/*
 * Shows an interstitial ad when the feed page becomes visible and its data source holds items.
 * HomeInterstitialManager decides whether enough time has passed since the last show time stored
 * through TimeUtils. onBind takes the data source and page loader from the caller context and
 * registers a feed listener. The ad is placed in the container found in onCreate, and the show
 * time is saved right after each show. onUnbind removes that listener and dismisses any
 * interstitial opened under the same scene key.
 */
package com.kwad.components.ct.horizontal.feed.presenter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.kwad.components.core.utils.ActivityUtils;
import com.kwad.components.core.widget.page.AdPageLoader;
import com.kwad.components.ct.home.interstitial.HomeInterstitialManager;
import com.kwad.components.ct.horizontal.feed.base.HorizontalFeedBasePresenter;
import com.kwad.components.ct.horizontal.feed.base.HorizontalFeedCallerContext;
import com.kwad.components.ct.response.model.CtAdResultData;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.R;
import com.kwad.sdk.core.listener.FeedListener;
import com.kwad.sdk.display.util.ScreenUtils;
import com.kwad.sdk.lib.pagelist.PageDataSource;
import com.kwad.sdk.utils.TimeUtils;

public final class FeedInterstitialPresenter extends HorizontalFeedBasePresenter {

    private AdPageLoader pageLoader;
    private PageDataSource<CtAdResultData, CtAdTemplate> dataSource;
    private FeedListener feedListener;
    private FrameLayout interstitialContainer;

    @Override
    public void onBind() {
        super.onBind();
        dataSource = ((HorizontalFeedCallerContext) mCallerContext).mDataSource;
        pageLoader = ((HorizontalFeedCallerContext) mCallerContext).mPageLoader;
        // createFeedListener also keeps the listener in feedListener, so onUnbind can remove this
        // same instance.
        pageLoader.addFeedListener(createFeedListener());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        interstitialContainer = (FrameLayout) findViewById(R.id.ksad_home_interstitial_ad_container);
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        pageLoader.removeFeedListener(feedListener);

        // Uses the same SCENE_KEY as the show call, so only the ad opened by this presenter is
        // dismissed.
        HomeInterstitialManager.getInstance().dismissInterstitialAd(SCENE_KEY);
    }

    ///////////////////////////////////////////////////////////////////////////
    // interstitial ad
    ///////////////////////////////////////////////////////////////////////////
    private static final String SCENE_KEY = "horizontal_feed_interstitial_ad";

    private void showInterstitialAd() {
        int topOffset = 0;
        Activity activity = getActivity();
        // In a full-screen activity the container reaches under the status bar, so the ad is moved
        // down by the status bar height. Otherwise the offset stays 0, and it also stays 0 when no
        // activity is attached.
        if (activity != null && ActivityUtils.isFullScreen(activity)) {
            topOffset += ScreenUtils.getStatusBarHeight(getContext());
        }
        HomeInterstitialManager.getInstance().showInterstitialAd(3, interstitialContainer,
                ((HorizontalFeedCallerContext) mCallerContext).mSceneImpl, SCENE_KEY, topOffset);
    }

    private FeedListener createFeedListener() {
        feedListener = new FeedListener() {
            @Override
            public void onPageVisible() {
                // An empty feed never triggers an interstitial, even when the page becomes
                // visible.
                if (!dataSource.isEmpty()) {
                    Context context = ((HorizontalFeedCallerContext) mCallerContext).mHost.getContext();
                    long lastShowTime = TimeUtils.getInterstitialShowTime(context);
                    // Passes the stored last show time and the current time. The manager's verdict
                    // alone decides whether to show.
                    if (HomeInterstitialManager.getInstance().canShowInterstitial(lastShowTime, System.currentTimeMillis())) {
                        showInterstitialAd();
                        // Saving the time right after showing means the next visibility check is
                        // throttled against this show.
                        recordShowTime();
                    }
                }
            }

            // Nothing is shown on this event, so there is nothing to undo when the page is hidden.
            @Override
            public void onPageInvisible() {
            }
        };
        return feedListener;
    }

    private void recordShowTime() {
        Context context = ((HorizontalFeedCallerContext) mCallerContext).mHost.getContext();
        TimeUtils.saveInterstitialShowTime(context, System.currentTimeMillis());
    }
}
