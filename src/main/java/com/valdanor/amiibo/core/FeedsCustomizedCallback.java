/*
 * Turns the parsed wrappers of a customized feeds load into FeedsCustomizedAdvert objects tied to
 * the listener. It either reports them straight away or first downloads all their images and
 * reports from FeedsCustomizedImageCallback. Each wrapper gets the request param and its pricing
 * mode before the listener sees it.
 */
package com.valdanor.amiibo.core;

import com.valdanor.ad.AdManager;
import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.feedsAD.customized.FeedsCustomizedADListener;
import com.valdanor.amiibo.feedsAD.customized.FeedsCustomizedAdvert;
import com.valdanor.animation.Logger;
import com.valdanor.image.ImageDownloader;
import com.valdanor.image.ImageManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedsCustomizedCallback implements AmiiboCallback<List<AdvertWrapper>> {
    public final AdvertParam param;
    public final FeedsCustomizedADListener listener;
    public final boolean preloadImages;

    public FeedsCustomizedCallback(AdvertLoader loader, final AdvertParam param,
                                   final FeedsCustomizedADListener listener,
                                   boolean preloadImages) {
        this.param = param;
        this.listener = listener;
        this.preloadImages = preloadImages;
    }

    @Override
    public void onFailure(Exception e) {
        listener.onADLoadFailure(e);
    }

    @Override
    public void onSuccess(List<AdvertWrapper> adverts) {
        // Keeps the adverts in the same order as the server list.
        List<FeedsCustomizedAdvert> feedsAdverts = new LinkedList<>();
        for (AdvertWrapper advertWrapper : adverts) {
            advertWrapper.setParam(param);
            feedsAdverts.add(new FeedsCustomizedAdvert(advertWrapper, listener));
            // Price 0 wrappers switch to remote pricing and are reported to AdManager with 0 at
            // once; priced wrappers are not reported here.
            if (advertWrapper.getData().getPrice() == 0) {
                advertWrapper.setUseRemotePrice(true);
                AdManager.getInstance().reportAdEvent(advertWrapper, 0);
            } else {
                advertWrapper.setUseRemotePrice(false);
            }

            Logger.logInfo("ULinkFeedAdvert", "impId is : " + advertWrapper.getData().getImpID());
        }

        // Images from all wrappers are collected into one batch, and the listener is then told
        // from the download callback. Wrappers without data or an image list add nothing.
        if (preloadImages) {
            List<String> imagePaths = new ArrayList<>();
            for (AdvertWrapper advertWrapper : adverts) {
                if (advertWrapper.getData() != null && advertWrapper.getData().getImgList() != null) {
                    imagePaths.addAll(advertWrapper.getData().getImgList());
                }
            }
            // Expired cache entries are cleared before the new batch is downloaded.
            ImageManager.getInstance().clearExpiredCache();
            ImageDownloader.downloadImages(imagePaths, new FeedsCustomizedImageCallback(this, feedsAdverts));
        } else {
            listener.onADLoadSuccess(feedsAdverts);
        }
    }


}
