// Stand-in for the OpenSet ad SDK (com.kc.openset): see OSETSDK. It loads no reward video, so
// no reward is ever granted or verified.
package com.kc.openset.ad;

import android.app.Activity;

import com.kc.openset.OSETSDK;
import com.kc.openset.OSETVideoListener;

public class OSETRewardVideoCache {
    private static final OSETRewardVideoCache INSTANCE = new OSETRewardVideoCache();

    private Activity activity;
    private String posId;
    private String userId;
    private OSETVideoListener listener;

    /** Answer of a reward verification. */
    public interface VerifyListener {
        void onVerify(int code);
    }

    public static OSETRewardVideoCache getInstance() {
        return INSTANCE;
    }

    public OSETRewardVideoCache setContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OSETRewardVideoCache setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public OSETRewardVideoCache setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /** There is nothing to load: showAd reports it. */
    public void startLoad() {
    }

    public OSETRewardVideoCache setOSETVideoListener(OSETVideoListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows nothing and answers that no ad is available. */
    public void showAd(Activity activity) {
        if (listener != null) {
            listener.onError(posId, OSETSDK.NO_AD);
        }
    }

    /** No reward was shown, so none verifies: the answer is a failure code. */
    public void verify(String key, VerifyListener verifyListener) {
        if (verifyListener != null) {
            verifyListener.onVerify(-1);
        }
    }

    public void destroy() {
        activity = null;
        listener = null;
    }
}
