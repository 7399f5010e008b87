/*
 * Turns the parsed wrappers of a template feeds load into views. Each wrapper is copied into its
 * own FeedsTemplateAdvertManager, and TemplateADViewFactory builds a view for it, wired to that
 * manager and the listener. The views are then reported at once, or after all image URLs have
 * downloaded, through FeedsTemplateImageCallback.
 */
package com.valdanor.amiibo.core;

import android.content.Context;

import com.valdanor.ad.AdManager;
import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.feedsAD.template.FeedsTemplateADListener;
import com.valdanor.amiibo.feedsAD.template.FeedsTemplateAdvertManager;
import com.valdanor.amiibo.feedsAD.template.TemplateADViewFactory;
import com.valdanor.amiibo.feedsAD.template.view.FeedsBaseADView;
import com.valdanor.amiibo.feedsAD.template.view.TemplateADView;
import com.valdanor.animation.Logger;
import com.valdanor.image.ImageDownloader;
import com.valdanor.image.ImageManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedsTemplateCallback implements AmiiboCallback<List<AdvertWrapper>> {
    public final AdvertParam param;
    public final FeedsTemplateADListener listener;
    public final boolean preloadImages;
    public final Context context;

    public FeedsTemplateCallback(AdvertLoader loader, final AdvertParam param, Context context,
                                 final FeedsTemplateADListener listener,
                                 boolean preloadImages) {
        this.param = param;
        this.context = context;
        this.listener = listener;
        this.preloadImages = preloadImages;
    }

    @Override
    public void onFailure(Exception e) {
        listener.onADLoadFailure(e);
    }

    @Override
    public void onSuccess(List<AdvertWrapper> adverts) {
        List<FeedsBaseADView> feedsViews = new LinkedList<>();
        for (AdvertWrapper advert : adverts) {
            // Each view gets its own manager, filled with copyFrom from the wrapper, so the
            // pricing flags below are set on the manager rather than on the wrapper.
            FeedsTemplateAdvertManager templateManager = new FeedsTemplateAdvertManager();
            templateManager.setParam(param);
            templateManager.copyFrom(advert);
            // The factory chooses the view from the manager, so copyFrom must run before this
            // call.
            TemplateADView adView = TemplateADViewFactory.createView(context, templateManager
            );
            adView.setAdvertManager(templateManager);
            adView.setFeedsTemplateADListener(listener);
            feedsViews.add(adView);
            // Price 0 switches the manager to remote pricing and reports it to AdManager with 0; a
            // priced manager is only marked as not remote.
            if (templateManager.getData().getPrice() == 0) {
                templateManager.setUseRemotePrice(true);
                AdManager.getInstance().reportAdEvent(templateManager, 0);
            } else {
                templateManager.setUseRemotePrice(false);
            }

            Logger.logInfo("ULinkFeedAdvert", "impId is : " + templateManager.getData().getImpID());
        }

        if (preloadImages) {
            List<String> imagePaths = new ArrayList<>();
            // Image URLs are read from the original wrappers, not the managers; wrappers with no
            // data or no image list contribute nothing.
            for (AdvertWrapper advertWrapper : adverts) {
                if (advertWrapper.getData() != null && advertWrapper.getData().getImgList() != null) {
                    imagePaths.addAll(advertWrapper.getData().getImgList());
                }
            }
            ImageManager.getInstance().clearExpiredCache();
            ImageDownloader.downloadImages(imagePaths, new FeedsTemplateImageCallback(this, feedsViews));
        } else {
            listener.onADLoadSuccess(feedsViews);
        }
    }

}
