/*
 * Fetches adverts for one placement over HTTP, parses the JSON reply into at most two
 * AdvertWrapper objects, and passes them to a callback chosen by the public load method. Each load
 * method calls requestAdverts with a type code and a callback. requestAdverts checks the HTTP
 * status and the reply's ret code. It then fails the callback, defers to retryWhenReady, or hands
 * the data object to deliverAdverts, which parses it with parseAdverts. Every public method is
 * synchronized on the loader, and callbacks run while that lock is held.
 */
package com.valdanor.amiibo.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valdanor.ad.AdManager;
import com.valdanor.advert.AdvertRequestClient;
import com.valdanor.amiibo.AdvertData;
import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.entity.AppDetail;
import com.valdanor.amiibo.feedsAD.customized.FeedsCustomizedADListener;
import com.valdanor.amiibo.feedsAD.template.FeedsTemplateADListener;
import com.valdanor.amiibo.rewardvideo.RewardVideoAd;
import com.valdanor.amiibo.rewardvideo.RewardVideoAdLoadListener;
import com.valdanor.amiibo.splashAD.SplashAd;
import com.valdanor.amiibo.splashAD.SplashADListener;
import com.valdanor.amiibo.splashAD.SplashPreloadListener;
import com.valdanor.animation.EncryptManager;
import com.valdanor.animation.Logger;
import com.valdanor.animation.ResultCallback;
import com.valdanor.report.AdReporter;
import com.valdanor.config.ConfigsManager;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.errors.DerivedMessageException;
import com.valdanor.http.HttpResponse;
import com.valdanor.track.AdData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertLoader {


    /**
     * Shared by every request this loader makes; obtained per app id in the constructor.
     */
    private final AdvertRequestClient requestClient;
    private final Context context;

    /**
     * Sets up AdReporter with the app id before flushing it, then asks ConfigsManager to fetch
     * configs for the same app id. Those configs are later consulted when a request is made with a
     * timeout of 0.
     */
    public AdvertLoader(Context context, String appId) {
        requestClient = AdvertRequestClient.getInstance(appId);
        this.context = context;
        AdReporter.getInstance().init(context, appId);
        AdReporter.getInstance().flush();
        ConfigsManager.getInstance().fetchConfigsAsync(context, appId);
    }


    /**
     * Reads adsJson[param id].list in order and builds at most two wrappers from it. Returns an
     * empty list, never null, when the id is empty, the placement key is absent, or the list is
     * missing or empty.
     */
    private List<AdvertWrapper> parseAdverts(AdvertParam param, JSONObject adsJson) {
        List<AdvertWrapper> adverts = new LinkedList<>();

        String advertId = param.getId();
        if (TextUtils.isEmpty(advertId)) {
            return adverts;
        }

        JSONObject data = adsJson.optJSONObject(advertId);
        if (data == null) {
            return adverts;
        }

        JSONArray list = data.optJSONArray("list");
        if (list == null || list.length() == 0) {
            return adverts;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject aditem = list.optJSONObject(i);
            // optJSONObject gives null for a missing or non-object entry, and that ends parsing
            // rather than skipping the entry; for example, a list of [object, 5, object] yields
            // one advert.
            if (aditem == null) {
                break;
            }
            // Checked before each new wrapper is built, so a list of five valid items returns
            // after the second.
            if (adverts.size() >= 2) {
                return adverts;
            }
            AdvertWrapper advert = new AdvertWrapper();
            AdvertData advertData = new AdvertData();
            // optString and optInt turn absent keys into an empty string or 0. A missing price
            // therefore reads as 0, which the callbacks treat as the remote-price case.
            advertData.setAdId(aditem.optString("ad_id"));
            advertData.setTemplateId(aditem.optString("template_id"));
            advertData.setImpID(aditem.optString("imp_id"));
            advertData.setPrice(aditem.optInt("price"));
            advertData.setTitle(aditem.optString("title"));
            advertData.setLogoName(aditem.optString("logo_name"));
            advertData.setLogoUrl(aditem.optString("logo_url"));
            advertData.setDescription(aditem.optString("description"));
            advertData.setVideoUrl(aditem.optString("video_url"));
            advertData.setVideoBackgroundUrl(aditem.optString("video_background_url"));
            advertData.setIconUrl(aditem.optString("icon_url"));
            advertData.setPopupUrl(aditem.optString("popup_url"));
            advertData.setVideoCountdownNumber(aditem.optInt("duration"));

            // The app detail is set only when the item carries an app_detail object.
            JSONObject appDetailObj = aditem.optJSONObject("app_detail");
            if (appDetailObj != null) {
                AppDetail appDetail = new AppDetail();
                appDetail.setAppVersion(appDetailObj.optString("app_version"));
                appDetail.setDeveloper(appDetailObj.optString("developer"));
                appDetail.setAppName(appDetailObj.optString("app_name"));
                appDetail.setPermissionLink(appDetailObj.optString("permission_link"));
                appDetail.setPrivacyPolicyLink(appDetailObj.optString("privacy_policy_link"));
                advertData.setAppDetail(appDetail);
            }

            // Image URLs are kept exactly as given, empty strings included, whereas the link
            // arrays below keep only non-empty entries.
            JSONArray imgList = aditem.optJSONArray("img_list");
            List<String> imgUrlList = new ArrayList<>();
            if (imgList != null) {
                for (int j = 0; j < imgList.length(); j++) {
                    String url = imgList.optString(j);
                    imgUrlList.add(url);
                }
            }
            advertData.setImgList(imgUrlList);


            advertData.setButton(aditem.optString("button"));
            advertData.setBrand(aditem.optString("brand"));
            advert.setData(advertData);
            // The wrapper is already in the result list; its tracking data is attached to the same
            // object further down.
            adverts.add(advert);

            // Each link array, when present, is filtered to non-empty strings before being stored;
            // when it is absent, its setter is never called.
            AdData adData = new AdData();
            JSONArray exposures = aditem.optJSONArray("impression_link");
            if (exposures != null) {
                List<String> exposureList = new ArrayList<>();
                for (int j = 0; j < exposures.length(); j++) {
                    String url = exposures.optString(j);
                    if (!TextUtils.isEmpty(url)) {
                        exposureList.add(url);
                    }
                }
                adData.setExposureUrls(exposureList);
            }

            JSONArray clicks = aditem.optJSONArray("click_link");
            if (clicks != null) {
                List<String> clickList = new ArrayList<>();
                for (int j = 0; j < clicks.length(); j++) {
                    String url = clicks.optString(j);
                    if (!TextUtils.isEmpty(url)) {
                        clickList.add(url);
                    }
                }
                adData.setImgList(clickList);
            }

            JSONArray notices = aditem.optJSONArray("notice_link");
            if (notices != null) {
                List<String> noticeList = new ArrayList<>();
                for (int j = 0; j < notices.length(); j++) {
                    String url = notices.optString(j);
                    if (!TextUtils.isEmpty(url)) {
                        noticeList.add(url);
                    }
                }
                adData.setClickUrls(noticeList);
            }

            String deepLink = aditem.optString("deep_link");
            adData.setLogoName(aditem.optString("landing_page_link"));
            adData.setAdId(deepLink);
            advert.setAdData(adData);

        }

        return adverts;
    }


    /**
     * Turns an empty parse into a "No advert resource" failure. This guarantees that onSuccess
     * always receives at least one wrapper, which is why callers can safely use adverts.get(0).
     */
    private void deliverAdverts(AdvertParam param, AmiiboCallback<List<AdvertWrapper>> callback, JSONObject jsonObject) {
        List<AdvertWrapper> adverts = parseAdverts(param, jsonObject);
        if (adverts == null || adverts.size() == 0) {
            callback.onFailure(new DerivedMessageException("No advert resource"));
        } else {
            callback.onSuccess(adverts);
        }
    }

    /**
     * Resets EncryptManager and registers a callback. On true, the request is reissued with the
     * timeout already resolved and the same callback; on false, the callback fails with a timeout
     * message. Any further 40110 reply repeats this cycle.
     */
    private void retryWhenReady(final AdvertParam param,
                                final int timeout,
                                final int adType,
                                final AmiiboCallback<List<AdvertWrapper>> callback) {
        EncryptManager.getInstance().reset();
        EncryptManager.getInstance().addCallback(new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    requestAdverts(param, timeout, adType, callback);
                } else {
                    callback.onFailure(new DerivedMessageException("request advert timeout"));
                }
            }
        });
    }

    /**
     * Runs the HTTP request on the calling thread. A null callback makes the call a no-op, so
     * nothing is reported.
     */
    public synchronized void requestAdverts(AdvertParam param, int timeout,
                                            int adType, AmiiboCallback<List<AdvertWrapper>> callback) {
        if (callback == null) {
            return;
        }

        try {
            // A timeout of 0 asks ConfigsManager for the placement's value, with 0 passed as the
            // default.
            if (timeout == 0) {
                timeout = ConfigsManager.getInstance().getRequestTimeout(param.getId(), timeout);
            }
            boolean isPersonalizedAdvertising = AdManager.getInstance().isEnabled();
            HttpResponse httpResponse = requestClient.requestAds(context, param, timeout, adType);
            int statusCode = httpResponse.getStatus();
            // Any status other than 200 fails before the body is read.
            if (statusCode != 200) {
                callback.onFailure(new DerivedMessageException("server error status:" + statusCode));
                return;
            }
            String responseText = httpResponse.getResult();
            Logger.logDebug("ULinkFeedAdvert", responseText);

            JSONObject resultJson = new JSONObject(responseText);
            // ret defaults to -1 when the key is absent, so such a reply ends in the generic error
            // branch.
            int ret = resultJson.optInt("ret", -1);
            String requestId = resultJson.optString("request_id");
            Logger.logInfo("ULinkFeedAdvert", "resultJson is : " + resultJson);
            Logger.logInfo("ULinkFeedAdvert", "requestId is : " + requestId);
            Logger.logInfo("ULinkFeedAdvert", "personalizedAdState" + isPersonalizedAdvertising);
            JSONObject data = resultJson.optJSONObject("data");

            // 40110: wait for the EncryptManager to be ready, then request again
            if (ret == 40110) {
                retryWhenReady(param, timeout, adType, callback);
                return;
            }
            if (ret == 0) {
                // A successful ret with no data object is reported the same way as an empty advert
                // list.
                if (data == null) {
                    callback.onFailure(new DerivedMessageException("No advert resource"));
                    return;
                }
                deliverAdverts(param, callback, data);
            } else {
                callback.onFailure(new DerivedMessageException("get advert resource exception code:" + ret));
            }
        } catch (Throwable e) {
            // Catches everything, including JSON parse errors. Exceptions thrown inside the
            // callback's own onSuccess also land here and are passed to onFailure. The wrapped
            // message may be null.
            callback.onFailure(new DerivedMessageException(e.getMessage()));
            e.printStackTrace();
            CrashPlugin.getInstance().logHandledThrowable(e);
        }
    }

    /**
     * Requests with type 2; FeedsTemplateCallback later builds template views from the given
     * context.
     */
    public synchronized void loadFeedsTemplateAd(final Context context, final AdvertParam param,
                                                 final FeedsTemplateADListener listener,
                                                 int timeout, boolean preloadImages) {
        requestAdverts(param, timeout, 2,
                new FeedsTemplateCallback(this, param, context, listener, preloadImages));
    }

    /**
     * Requests with type 2; the adverts are delivered through FeedsCustomizedCallback.
     */
    public synchronized void loadFeedsCustomizedAd(final AdvertParam param,
                                                   final FeedsCustomizedADListener listener,
                                                   int timeout, boolean preloadImages) {
        requestAdverts(param, timeout, 2,
                new FeedsCustomizedCallback(this, param, listener, preloadImages));
    }

    /**
     * Fills rewardVideoAd and calls notifyLoaded without downloading the video, unlike
     * loadRewardVideoAd. A price of 0 switches the ad to remote pricing; any other price is copied
     * onto the ad. On failure, the exception is dropped and only onAdLoadError is called.
     */
    public synchronized void cacheRewardVideoAd(final RewardVideoAd rewardVideoAd,
                                                final AdvertParam param,
                                                int timeout) {
        requestAdverts(param, timeout, 3, new AmiiboCallback<List<AdvertWrapper>>() {
            @Override
            public void onSuccess(List<AdvertWrapper> adverts) {
                rewardVideoAd.setParam(param);
                rewardVideoAd.copyFrom(adverts.get(0));
                if (rewardVideoAd.getData().getPrice() == 0) {
                    rewardVideoAd.setUseRemotePrice(true);
                } else {
                    rewardVideoAd.setUseRemotePrice(false);
                    rewardVideoAd.setPrice(rewardVideoAd.getData().getPrice());
                }
                rewardVideoAd.notifyLoaded();
            }

            @Override
            public void onFailure(Exception e) {
                rewardVideoAd.getLoadListener().onAdLoadError();
            }
        });
    }

    /**
     * Requests with type 3; RewardVideoCallback also downloads the video before reporting a cached
     * result.
     */
    public synchronized void loadRewardVideoAd(final RewardVideoAd rewardVideoAd, final AdvertParam param,
                                               final RewardVideoAdLoadListener listener,
                                               int timeout) {
        requestAdverts(param, timeout, 3,
                new RewardVideoCallback(this, rewardVideoAd, param, listener));
    }

    /**
     * Requests with type 1; SplashCallback fills the ad, downloads its first image, and reports
     * through preloadListener.
     */
    public synchronized void loadSplashAdWithPreload(SplashAd splashAd, AdvertParam param,
                                                     SplashADListener listener,
                                                     int timeout, SplashPreloadListener preloadListener) {
        requestAdverts(param, timeout, 1,
                new SplashCallback(this, splashAd, param, listener, preloadListener));
    }

    /**
     * Binds the container right after copying the first wrapper. With price 0, it reports
     * waterfall success and asks AdManager to show the ad immediately. A non-zero price, such as
     * 120, only reports onADLoadSuccessBidding(120) and does not show the ad here.
     */
    public synchronized void showSplashAd(SplashAd splashAd, AdvertParam param,
                                          SplashADListener listener,
                                          ViewGroup adContainer, int timeout, boolean preloadImages) {
        requestAdverts(param, timeout, 1, new AmiiboCallback<List<AdvertWrapper>>() {
            @Override
            public void onSuccess(List<AdvertWrapper> adverts) {
                splashAd.setParam(param);
                splashAd.copyFrom(adverts.get(0));
                splashAd.bindContainer(listener, adContainer);
                if (splashAd.getData().getPrice() == 0) {
                    splashAd.setUseRemotePrice(true);
                    listener.onADLoadSuccessWaterFall();
                    AdManager.getInstance().showSplashAd(splashAd, 0, param.getId());
                } else {
                    splashAd.setUseRemotePrice(false);
                    listener.onADLoadSuccessBidding(splashAd.getData().getPrice());
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onADLoadFailure(e);
            }
        });
    }
}
