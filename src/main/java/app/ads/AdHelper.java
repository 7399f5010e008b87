/*
 * Wraps a third-party ad SDK so the app can show splash, banner, draw-feed and rewarded-video ads
 * through one shared helper. Each show method reads its position id from AppSettings, sets up the
 * matching SDK singleton and passes only chosen SDK callbacks on to the caller's listener,
 * checking for null each time. Each ad type has a destroy method that calls destroy on the same
 * SDK singleton. init hands the SDK the application and the app id, and nothing here checks that
 * init ran before a show method is called.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.ApiConfig;

import com.kc.openset.OSETBanner;
import com.kc.openset.OSETDrawInformation;
import com.kc.openset.OSETDrawInformationListener;
import com.kc.openset.OSETListener;
import com.kc.openset.OSETSDK;
import com.kc.openset.OSETSplash;
import com.kc.openset.OSETVideoListener;
import com.kc.openset.ad.OSETRewardVideoCache;
import com.kc.openset.listener.OSETInitListener;

public class AdHelper {
    /**
     * AdHelper has no fields, so every instance behaves the same; this one is created when the
     * class loads and is what getInstance returns.
     */
    public static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The callbacks carry no arguments, so the ad id and message the SDK passes on error are
     * dropped before they reach the caller.
     */
    public interface AdEventListener {
        void onClick();

        void onClose();

        void onError();
    }

    /**
     * Receives the ad view that the SDK delivers in loadSuccess.
     */
    public interface DrawLoadListener {
        void onViewLoaded(View view);
    }

    public void init(Activity activity) {
        // Both init callbacks are empty, so callers are not told whether initialisation succeeded
        // or failed.
        OSETSDK.getInstance().init(activity.getApplication(), AppSettings.getInstance().getAppId(), new OSETInitListener() {
            @Override
            public void onSuccess() { }

            @Override
            public void onError(String s) { }
        });
    }

    public void showSplash(Activity activity, FrameLayout parent, AdEventListener listener) {
        // The splash position id is read from AppSettings.getSplashCodeId().
        String posId = AppSettings.getInstance().getSplashCodeId();
        // Only close, error and click are passed to the caller, and onShow is ignored; a null
        // listener is allowed and simply receives nothing.
        OSETSplash.getInstance().show(activity, parent,
                posId, new OSETListener() {

                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }

                    @Override
                    public void onError(String adId, String msg) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onShow() { }

                    @Override
                    public void onClick() {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
    }

    public void destroySplash() {
        OSETSplash.getInstance().destroy();
    }

    public void showBanner(Activity activity, LinearLayout parent) {
        String posId = AppSettings.getInstance().getBarCodeId();
        // The scale is set on the shared banner singleton before show, so it also applies to any
        // later banner shown through it.
        OSETBanner.getInstance().setWHScale(0.15625);
        // Every banner callback is empty, so the caller gets no signal about errors, clicks or
        // closing.
        OSETBanner.getInstance().show(activity, posId, parent,
                new OSETListener() {
                    @Override
                    public void onError(String adId, String msg) { }

                    @Override
                    public void onShow() { }

                    @Override
                    public void onClose() { }

                    @Override
                    public void onClick() { }
                });
    }

    public void destroyBanner() {
        OSETBanner.getInstance().destroy();
    }

    public void showDrawInformation(Activity activity, DrawLoadListener listener) {
        // Context and position id are set on the singleton and loading starts, then the chain
        // below registers the listener and calls showAd on the same singleton.
        OSETDrawInformation.getInstance().setContext(activity)
                .setPosId(AppSettings.getInstance().getDrawCodeId())
                .startLoad();

        // Only loadSuccess is passed on; errors, clicks and video events are ignored, so a failed
        // load never calls the caller's listener.
        OSETDrawInformation.getInstance().setDrawInformationListener(new OSETDrawInformationListener() {
            @Override
            public void loadSuccess(View view) {
                if (listener != null) {
                    listener.onViewLoaded(view);
                }
            }

            @Override
            public void onAdClicked(View view) { }

            @Override
            public void onAdShow(View view) { }

            @Override
            public void onVideoAdStartPlay() { }

            @Override
            public void onVideoAdPaused() { }

            @Override
            public void onVideoAdContinuePlay() { }

            @Override
            public void onVideoAdComplete() { }

            @Override
            public void onError(String adId, String msg) { }
        }).showAd(activity);
    }

    public void destroyDrawInformation() {
        OSETDrawInformation.getInstance().destroy();
    }

    public void showRewardVideo(Activity activity, AdEventListener listener) {
        // Loads the rewarded video for the incentive position id, using ApiConfig.appKey as the
        // user id passed to the SDK.
        OSETRewardVideoCache.getInstance().setContext(activity)
                .setPosId(AppSettings.getInstance().getIncentiveCodeId())
                .setUserId(ApiConfig.appKey)
                .startLoad();

        OSETRewardVideoCache.getInstance().setOSETVideoListener(new OSETVideoListener() {
            @Override
            public void onLoad() { }

            @Override
            public void onShow(String s) { }

            @Override
            public void onVideoStart() { }

            @Override
            public void onVideoEnd(String s) { }

            // On a reward the SDK is asked to verify it, but the caller's listener has no reward
            // callback and sees only close, click and error.
            @Override
            public void onReward(String adId, int act) {
                // the verification result is not used
                OSETRewardVideoCache.getInstance().verify(adId, code -> { });
            }

            @Override
            public void onClose(String s) {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onServiceResponse(int i) { }

            // Errors reach the caller as a bare onError, with the ad id and message left out.
            @Override
            public void onError(String adId, String msg) {
                if (listener != null) {
                    listener.onError();
                }
            }
        }).showAd(activity);
    }

    public void destroyRewardVideo() {
        OSETRewardVideoCache.getInstance().destroy();
    }
}
