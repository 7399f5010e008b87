/*
 * A full-screen splash ad view that counts an impression, handles clicks, shakes and skips, and
 * runs a five-second countdown. The constructor registers application-wide activity callbacks, and
 * showInContainer binds the layout and starts the image load, whose RenderCallback later puts this
 * view in the container. Attaching to a window starts the countdown. Pause, resume, layout and
 * focus changes all go through updateVisibility, which drives shake listening and the impression
 * state in the visible and done flags. Every exit path (skip, click, shake, timeout) calls exit,
 * which stops the countdown, marks done and unregisters the callbacks; adOpened makes the next
 * resume report a dismissal.
 */
package com.valdanor.amiibo.splashAD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdanor.ad.AdManager;
import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.CloseType;
import com.valdanor.amiibo.R;
import com.valdanor.animation.Logger;
import com.valdanor.report.AdReporter;
import com.valdanor.report.TrackEvent;
import com.valdanor.config.ConfigsManager;
import com.valdanor.executor.Tasks;
import com.valdanor.image.DownloadListener2;
import com.valdanor.image.ImageManager;

public class SplashView extends FrameLayout {
    private static final String TAG = "SplashView";

    /**
     * Built in initLifecycleCallbacks and registered on the Application, so pause and resume of
     * any activity reach updateVisibility until exit unregisters it.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    @Nullable
    private final SplashAd splashAd;
    private final View rootView;
    /**
     * True once the view has been counted as at least half on screen; only updateImpression
     * changes it.
     */
    private boolean visible;
    @Nullable
    private final AdvertParam advertParam;
    private Countdown countdown;
    /**
     * Set by exit and by handleImpression; once true, updateImpression does nothing.
     */
    private boolean done;
    private final SplashADListener listener;
    @Nullable
    private ShakeActionManager shakeDetector;
    /**
     * Set when a click or shake opens the ad, or when the countdown ends while hidden. The next
     * gain of visibility then reports onADDismissed(OTHER) and clears the flag instead of updating
     * the impression.
     */
    private boolean adOpened;
    private RelativeLayout shakeContainer;
    private ImageView advertIcon;
    private ImageView shakeImage;
    private Button jumpButton;

    public SplashView(Context context, SplashADListener splashADListener, SplashAd splashAd) {
        super(context);
        listener = splashADListener;
        advertParam = splashAd.getParam();
        this.splashAd = splashAd;

        visible = false;
        done = false;
        adOpened = false;

        initLifecycleCallbacks();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        rootView = LayoutInflater.from(context).inflate(R.layout.splash_view, this, true);
        // The shake detector exists only when config enables shaking for this advert id. Otherwise
        // shakeDetector stays null and every shake call below is skipped.
        if (ConfigsManager.getInstance().isShakeable(advertParam.getId())) {
            initShakeDetector(context);
        }
    }

    public static SplashADListener getListener(SplashView splashView) {
        return splashView.listener;
    }

    private DownloadListener2 createRenderCallback(ViewGroup container,
            long startTime) {
        // A missing param or ad gives empty strings for the report ids.
        String advertId = advertParam == null ? "" : advertParam.getId();
        String logID = splashAd != null ? splashAd.getData().getImpID() : "";
        return new RenderCallback(this, advertId, logID, startTime, container);
    }

    private void handleClick() {
        AdManager.getInstance().reportAdEventRange(splashAd, rootView.getWidth(), rootView.getHeight());
        // Both branches call exit first. A ready ad sets adOpened so the next resume reports the
        // dismissal; otherwise a click failure (2) is reported and the ad view is prepared with
        // the same listener.
        if (AdManager.getInstance().isReady(splashAd)) {
            adOpened = true;
            exit();
            if (advertParam != null && splashAd != null) {
                AdReporter.getInstance().report(advertParam.getId(), splashAd.getData().getImpID(), new TrackEvent().withClickResult(1));
            }
        } else {
            exit();
            if (advertParam != null && splashAd != null) {
                AdReporter.getInstance().report(advertParam.getId(), splashAd.getData().getImpID(), new TrackEvent().withClickResult(2));
                AdManager.getInstance().prepareAdView(advertParam.getId(), splashAd, listener);
            }
        }
        // Runs after either branch, whether or not the ad was ready.
        listener.onADClicked();
    }

    private void initShakeDetector(@Nullable Context context) {
        shakeDetector = new ShakeActionManager(context, this::onShakingAction, ConfigsManager.getInstance().getAccThreshold(advertParam.getId()));
    }

    /**
     * A resume while adOpened is set only dismisses and returns, so the shake detector is not
     * restarted and the impression state is left alone.
     */
    private void updateVisibility(boolean visibility) {
        if (visibility) {
            if (adOpened) {
                listener.onADDismissed(CloseType.OTHER);
                adOpened = false;
                return;
            } else if (shakeDetector != null) {
                shakeDetector.startListening();
            }
        } else if (shakeDetector != null) {
            shakeDetector.stopListening();
        }
        updateImpression(visibility);
    }

    public class Countdown
            implements Runnable {
        public int seconds;

        public Countdown(int initialSeconds) {
            seconds = initialSeconds;
        }

        public void run() {
            // With five seconds the label shows 5, 4, 3, 2 and 1 one second apart. The run after
            // the one that shows 1 finds zero and exits.
            if (seconds == 0) {
                // Marked as opened only if the view was not visible at timeout, so a later resume
                // reports the dismiss.
                if (visible) {
                    listener.onADDismissed(CloseType.OTHER);
                } else {
                    adOpened = true;
                }
                exit();
                return;
            }
            // The post-decrement shows the current value, then lowers it for the next tick.
            jumpButton.setText("跳过  " + seconds--);
            Tasks.getMainHandler().postDelayed(this, 1000L);
        }
    }


    private void initLifecycleCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityPaused(Activity activity) {
                Logger.logInfo(TAG, "onActivityPaused");
                updateVisibility(false);
            }

            public void onActivityResumed(Activity activity) {
                Logger.logInfo(TAG, "onActivityResumed");
                updateVisibility(true);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        };
    }

    /**
     * Records only transitions. Becoming visible needs the view to be not yet visible and at least
     * half on screen. Becoming hidden needs it to be currently visible. Repeated calls in the same
     * state return early.
     */
    private void updateImpression(boolean visibility) {
        if (!done) {
            char adshow;
            boolean becomeVisible;
            if (visibility) {
                if (visible || !isVisibleEnough()) {
                    return;
                }
                adshow = 'd';
                Logger.logInfo(TAG, "doImpression becomeVisible");
                becomeVisible = true;
            } else if (!visible) {
                return;
            } else {
                adshow = 'e';
                becomeVisible = false;
            }
            visible = becomeVisible;
            // Only the visible-to-hidden transition calls handleImpression, which also sets done
            // and so ends all further updates.
            if (adshow == 'e') {
                handleImpression();
            }
        }
    }

    private void exit() {
        Logger.logInfo(TAG, "exit");
        // Removing the pending tick keeps a later countdown run from calling exit and the listener
        // again.
        Tasks.getMainHandler().removeCallbacks(countdown);
        ImageManager.getInstance().remove(getImageUrl());
        // This runs before done is set so that shake listening stops and updateImpression still
        // sees the final transition.
        updateVisibility(false);
        done = true;
        ((Application) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void onShakingAction() {
        Logger.logInfo(TAG, "onShakingAction.");
        // Same flow as handleClick, except that the listener is null-checked before onADClicked.
        AdManager.getInstance().reportAdClosedRange(splashAd, rootView.getWidth(), rootView.getHeight());
        if (AdManager.getInstance().isReady(splashAd)) {
            adOpened = true;
            exit();
            AdReporter.getInstance().report(advertParam.getId(), splashAd.getData().getImpID(), new TrackEvent().withClickResult(1));
        } else {
            exit();
            AdReporter.getInstance().report(advertParam.getId(), splashAd.getData().getImpID(), new TrackEvent().withClickResult(2));
            AdManager.getInstance().prepareAdView(advertParam.getId(), splashAd, listener);
        }
        if (listener != null) {
            listener.onADClicked();
        }
    }

    private void handleImpression() {
        Logger.logInfo(TAG, "onImpression");
        AdManager.getInstance().reportImpression(splashAd);

        // forward to listener
        listener.onADExposure();
        done = true;
    }

    private String getImageUrl() {
        try {
            // Any exception, such as missing data or an empty list, yields an empty URL.
            return splashAd.getData().getImgList().get(0);
        } catch (Exception e) {
            return "";
        }
    }

    public void showInContainer(ViewGroup container) {
        // Passed to RenderCallback, which reports the time from here to the image load.
        long startTime = System.currentTimeMillis();

        ImageView splashImg = rootView.findViewById(R.id.splash_img);
        RelativeLayout clickHotZone = rootView.findViewById(R.id.click_hot_zone);
        Button safeJumpButton = rootView.findViewById(R.id.real_jump);
        TextView advertName = rootView.findViewById(R.id.advert_name);
        jumpButton = rootView.findViewById(R.id.jump);
        shakeContainer = rootView.findViewById(R.id.splash_shake_container);
        shakeImage = rootView.findViewById(R.id.splash_shake_image);
        advertIcon = rootView.findViewById(R.id.advert_icon);
        countdown = new Countdown(5);

        if (splashAd != null && !TextUtils.isEmpty(splashAd.getData().getLogoName()) && advertName != null) {
            advertName.setText(splashAd.getData().getLogoName());
        }

        boolean isHotspot = null != advertParam && ConfigsManager.getInstance().isHotspot(advertParam.getId());
        boolean isSafeJump = null != advertParam && ConfigsManager.getInstance().isSafeJump(advertParam.getId());
        // Config chooses the hot zone over the image for clicks, and the safe jump button over the
        // countdown button for skipping. A null param keeps the image and the countdown button.
        View clickView = isHotspot ? clickHotZone : splashImg;
        View jumpView = isSafeJump ? safeJumpButton : this.jumpButton;

        clickView.setOnClickListener(v -> handleClick());
        jumpView.setOnClickListener(v -> {
            Logger.logInfo(TAG, "jump");
            exit();
            // exit runs first, so the callbacks are gone and done is set before the listener hears
            // USER_CLOSE.
            listener.onADDismissed(CloseType.USER_CLOSE);
        });

        // The main image, and so the RenderCallback that swaps the container, only loads when the
        // logo URL and param are present.
        if (splashAd != null && splashAd.getData().getLogoUrl() != null && advertParam != null) {
            ImageManager.getInstance().display(splashAd.getData().getLogoUrl(), advertIcon, 0, 0, null);
            ImageManager.getInstance().display(getImageUrl(), splashImg, advertParam.getWidth(), advertParam.getHeight(), createRenderCallback(container, startTime));
        }
        // The shake UI appears only when the detector is available with a positive threshold. It
        // then hides the hot zone, and tapping the shake image counts as a click.
        if (shakeDetector != null && shakeDetector.isAvailable() && shakeImage != null && shakeDetector.getThreshold() > 0) {
            shakeContainer.setVisibility(View.VISIBLE);
            clickHotZone.setVisibility(View.GONE);
            shakeImage.setOnClickListener(v -> handleClick());
        }
    }

    // at least half of the view must be on screen
    private boolean isVisibleEnough() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        } else {
            Rect rect = new Rect();
            if (!(isShown() && getLocalVisibleRect(rect))) {
                return false;
            } else {
                int totalArea = width * height;

                int visibleArea = (rect.right - rect.left) * (rect.bottom - rect.top);
                // Compares total area with twice the visible area, which avoids division. With
                // 1080x1920 = 2073600 and a visible 1080x960 = 1036800, the doubled area is
                // 2073600, so exactly half passes.
                return totalArea <= visibleArea << 1;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onADPresent();
        // The countdown was created in showInContainer, which must run before attachment for this
        // post to start it.
        Tasks.getMainHandler().post(countdown);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // While the ad is open, layout passes are ignored so they can't change the impression
        // state or the shake detector.
        if (!adOpened) {
            updateVisibility(isVisibleEnough());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Logger.logInfo(TAG, "onWindowFocusChanged: " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
        updateVisibility(hasWindowFocus);
    }

}
