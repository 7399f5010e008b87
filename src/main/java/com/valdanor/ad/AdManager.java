/*
 * Acts as a process-wide facade that forwards feeds, reward video and splash ad loading, showing
 * and event reporting to an AdvertLoader and AdReporter. init sets up performance monitoring and
 * crash filtering on the calling thread, then queues the rest of the setup on
 * Tasks.getSingleRunner(); that job creates the loader and sets the initialized flag last. Most
 * public methods post their work to the same runner and drop it without notice when canShowAd is
 * false, so a call whose job runs before setup has finished has no effect. Some checks (isReady,
 * prepareAdView) run synchronously on the caller's thread instead.
 */
package com.valdanor.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.core.AdvertLoader;
import com.valdanor.amiibo.core.AdvertWrapper;
import com.valdanor.amiibo.feedsAD.customized.FeedsCustomizedADListener;
import com.valdanor.amiibo.feedsAD.template.FeedsTemplateADListener;
import com.valdanor.amiibo.rewardvideo.RewardVideoAd;
import com.valdanor.amiibo.rewardvideo.RewardVideoAdActivity;
import com.valdanor.amiibo.rewardvideo.RewardVideoAdLoadListener;
import com.valdanor.amiibo.splashAD.SplashAd;
import com.valdanor.amiibo.splashAD.SplashADListener;
import com.valdanor.amiibo.splashAD.SplashPreloadListener;
import com.valdanor.amiibo.view.AdViewHelper;
import com.valdanor.amiibo.view.LandViewDismissListener;
import com.valdanor.animation.DeviceInfo;
import com.valdanor.animation.EncryptManager;
import com.valdanor.animation.PrefsHelper;
import com.valdanor.report.AdReporter;
import com.valdanor.executor.Tasks;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.image.AdvertImageCache;
import com.valdanor.identifier.OaidCache;
import com.valdanor.log.Logger;
import com.valdanor.callback.FilterCallback;
import com.valdanor.papm.PapmCore;

import java.util.List;

public class AdManager {
    /**
     * Volatile because it is written by the init job on the worker thread and read by canShowAd
     * from any caller thread.
     */
    private static volatile boolean initialized = false;
    private static AdManager instance;

    /**
     * Overwritten on every init call, even when setup is already done; launchRewardVideoActivity
     * and prepareAdView use it as their Context.
     */
    private static Application application;
    /**
     * Assigned only inside the queued init job, so it stays null until that job runs.
     */
    private AdvertLoader core;

    private boolean enabled = true;

    /**
     * Every asynchronous method here goes through this helper, which wraps the job in another
     * Runnable and hands it to Tasks.getSingleRunner().
     */
    private void postToWorker(Runnable job) {
        Tasks.getSingleRunner().execute(new Runnable() {
            @Override
            public void run() {
                job.run();
            }
        });
    }

    /**
     * Stores and returns the new value; setting it to false makes every gated method a no-op until
     * it is set to true again.
     */
    public static boolean setInitialized(boolean inited) {
        initialized = inited;
        return initialized;
    }

    /**
     * Both conditions are needed: calling setInitialized(true) without a completed init still
     * leaves core null, so this stays false.
     */
    private boolean canShowAd() {
        return initialized && core != null;
    }

    /**
     * The lock is taken only while instance is still null; later calls return the existing object
     * without synchronizing.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public AdManager() {

    }

    public void init(Application app, final String appId, boolean debuggable) {
        application = app;

        // Once setup has completed, a repeat call only updates application and returns here.
        if (canShowAd()) {
            return;
        }
        final Context ctx = app.getApplicationContext();
        PapmCore.getInstance().init(app, new Logger() {
            @Override
            public String getName() {
                return "3.4.8";
            }

            @Override
            public String getChannel() {
                // Prefers the unique id when it is non-empty; otherwise the IMEI for slot 0 is
                // concatenated with an empty string, which turns a null result into the text
                // "null".
                String id = DeviceInfo.getUniqueId();
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }

                return "" + DeviceInfo.getImei(ctx, 0);
            }

            @Override
            public String getAppId() {
                return "124";
            }
        });
        PapmCore.getInstance().setBuildId("1689230479166");
        CrashPlugin.getInstance().init(new FilterCallback() {
            // Only stacks without any SDK frame are ignored
            @Override
            public boolean shouldIgnore(List<String> list) {
                // For a stack such as ["java.lang.Thread.run", "com.valdanor.ad.AdManager.init"],
                // the loop returns false at the second entry, so the crash is kept. An empty list
                // returns true.
                for (String s : list) {
                    if (s.contains("com.valdanor")) {
                        return false;
                    }
                }
                return true;
            }
        });

        // Helpers are initialized before the loader is created, and the flag is set last. As a
        // result, gated methods can see core as non-null only after the preferences, encryption,
        // OAID and image cache setup have run.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                PrefsHelper.getInstance().init(ctx);
                EncryptManager.getInstance().init(ctx, appId);
                OaidCache.getInstance().init(ctx);
                AdvertImageCache.getInstance().initCacheDir(ctx);
                core = new AdvertLoader(ctx, appId);

                setInitialized(true);
            }
        });
    }

    public void loadFeedsTemplateAd(final Context ctx, final AdvertParam param, FeedsTemplateADListener listener, final int timeout, final boolean preloadImages) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                core.loadFeedsTemplateAd(ctx, param, listener, timeout, preloadImages);
            }
        });
    }

    public void loadFeedsCustomizedAd(final AdvertParam param, FeedsCustomizedADListener listener, final int timeout, final boolean preloadImages) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                core.loadFeedsCustomizedAd(param, listener, timeout, preloadImages);
            }
        });
    }

    public void reportAdEvent(final AdvertWrapper advertWrapper, final int price) {
        // The price is stored on the caller's thread before the guard, so it is kept even if the
        // report itself is dropped.
        advertWrapper.setPrice(price);

        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                // An advert without a param cannot supply a position id, so no event is sent for
                // it.
                if (advertWrapper.getParam() != null) {
                    AdReporter.getInstance().reportEvent(advertWrapper, advertWrapper.getParam().getId());
                }
            }
        });
    }

    public void reportAdEventRange(final AdvertWrapper advertWrapper, final int start, final int end) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                if (advertWrapper.getParam() != null) {
                    AdReporter.getInstance().reportEventRange(advertWrapper, start, end, advertWrapper.getParam().getId());
                }
            }
        });
    }

    public void showRewardVideo(final RewardVideoAd rewardVideoAd) {
        // Resets the price to the base price before showing.
        rewardVideoAd.setPrice(rewardVideoAd.getBasePrice());

        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                // The ad is cached under its position id, and the same id is passed to the
                // activity as the "posId" extra so the activity can look it up.
                RewardVideoAdActivity.adCache.put(rewardVideoAd.getParam().getId(), rewardVideoAd);
                launchRewardVideoActivity(rewardVideoAd.getParam().getId());
            }
        });
    }

    public void loadRewardVideo(final RewardVideoAd rewardVideoAd, final AdvertParam param, final int timeout) {
        // Without a param or id, the ad is fetched through core on the worker thread. Otherwise it
        // counts as already loaded, and notifyLoaded is called synchronously on the caller's
        // thread without the init guard.
        if (rewardVideoAd.getParam() == null || rewardVideoAd.getParam().getId() == null) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    if (!canShowAd()) return;

                    core.cacheRewardVideoAd(rewardVideoAd, param, timeout);
                }
            });
        } else {
            rewardVideoAd.notifyLoaded();
        }
    }

    public void preloadRewardVideo(final RewardVideoAd rewardVideoAd, final AdvertParam param, final RewardVideoAdLoadListener listener, final int timeout) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                core.loadRewardVideoAd(rewardVideoAd, param, listener, timeout);
            }
        });
    }

    private void launchRewardVideoActivity(String posId) {
        if (!canShowAd())
            return;

        Intent intent = new Intent(application, RewardVideoAdActivity.class);
        // setFlags replaces any existing flags, so NEW_TASK is added afterwards. NEW_TASK is
        // required because the start comes from the Application context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("posId", posId);
        application.startActivity(intent);
    }

    public void showSplashAd(final SplashAd splashAd, int price, final String pageStatus) {
        splashAd.setPrice(price);

        // Showing and reporting are two separate jobs, and each checks the guard on its own.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                splashAd.show();
            }
        });

        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                AdReporter.getInstance().reportEvent(splashAd, pageStatus);
            }
        });
    }

    public void showSplashAdInView(SplashAd splashAd, ViewGroup viewGroup) {
        // Runs on the caller's thread without the init guard; an ad with no param id is ignored.
        if (splashAd.getParam() == null || splashAd.getParam().getId() == null) {
            return;
        }

        splashAd.setContainer(viewGroup);
        splashAd.show();
    }

    public void loadSplashAd(final SplashAd splashAd, final AdvertParam param, final SplashADListener splashADListener, final int timeout, final SplashPreloadListener preloadListener) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                core.loadSplashAdWithPreload(splashAd, param, splashADListener, timeout, preloadListener);
            }
        });
    }

    public void loadAndShowSplashAd(final SplashAd splashAd, final AdvertParam param, final SplashADListener splashADListener, final ViewGroup viewGroup, final int timeout, final boolean preloadImages) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                core.showSplashAd(splashAd, param, splashADListener, viewGroup, timeout, preloadImages);
            }
        });
    }

    public boolean isReady(AdvertWrapper advertWrapper) {
        if (!canShowAd())
            return false;

        // Reports true only when a landing view already exists for this advert.
        return AdViewHelper.hasLandView(advertWrapper);
    }

    public boolean prepareFeedsAdView(AdvertWrapper advertWrapper, FeedsCustomizedADListener feedsCustomizedADListener) {
        if (!canShowAd())
            return false;

        boolean flag = AdViewHelper.hasLandView(advertWrapper);
        // If no landing view exists yet, one is prepared under the advert's position id. An advert
        // with no param leaves the result false.
        if (!flag) {
            if (advertWrapper.getParam() != null) {
                flag = prepareAdView(advertWrapper.getParam().getId(), advertWrapper, feedsCustomizedADListener);
            }
        }
        return flag;
    }

    public boolean prepareAdView(String posId, AdvertWrapper advertWrapper, LandViewDismissListener landViewDismissListener) {
        if (!canShowAd())
            return false;

        // Runs synchronously on the caller's thread and returns whatever AdViewHelper reports.
        return AdViewHelper.prepareLandView(application, posId, advertWrapper, landViewDismissListener);
    }

    public void reportAdClosed(final AdvertWrapper advertWrapper) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                // The init guard and the param check are combined here, so either failing skips
                // the report.
                if (canShowAd() && advertWrapper.getParam() != null) {
                    AdReporter.getInstance().reportClosed(advertWrapper, advertWrapper.getParam().getId());
                }
            }
        });
    }

    public void reportAdClosedRange(final AdvertWrapper advertWrapper, final int start, final int end) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd()) return;

                if (advertWrapper.getParam() != null) {
                    // start and end are forwarded unchanged together with the position id.
                    AdReporter.getInstance().reportClosedRange(advertWrapper, start, end, advertWrapper.getParam().getId());
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
