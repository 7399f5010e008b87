/*
 * Caches the oaid in three layers: a volatile field, the "identifier_oaid" preference, and one
 * blocking fetch from OaidProvider. init asks the provider's supplier for the id in the
 * background, and its callback stores any non-empty result in preferences only. getOaid then finds
 * it there when the field is empty. The blocking fetch is tried at most once per instance and
 * never on the main thread.
 */
package com.valdanor.identifier;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.valdanor.animation.PrefsHelper;
import com.valdanor.supplier.IdCallback;

public class OaidCache {
    private static volatile OaidCache instance;
    private volatile String oaid;
    private boolean fetchAllowed = true;

    private OaidCache() {
    }

    /**
     * Double-checked locking on the volatile field creates the single instance once.
     */
    public static OaidCache getInstance() {
        if (instance == null) {
            synchronized (OaidCache.class) {
                if (instance == null) {
                    instance = new OaidCache();
                }
            }
        }
        return instance;
    }

    public static void onOaidReceived(OaidCache cache, String oaid) {
        cache.persistOaid(oaid);
    }

    private void persistOaid(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        PrefsHelper.getInstance().putString("identifier_oaid", oaid);
    }

    /**
     * 提前初始化OAID供应商，获取结果后保存
     */
    public void init(Context context) {
        OaidProvider.getInstance().init(context, new IdCallback() {
            @Override
            public void onOaidResult(String oaid) {
                OaidCache.onOaidReceived(OaidCache.this, oaid);
            }
        });
    }

    public String getOaid() {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        oaid = PrefsHelper.getInstance().getString("identifier_oaid", "");
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        // Clearing fetchAllowed before the fetch means a later call skips the fetch even if it
        // returned nothing; the result returned here may be null when the provider has no
        // supplier.
        if (fetchAllowed && Looper.getMainLooper() != Looper.myLooper()) {
            fetchAllowed = false;
            oaid = OaidProvider.getInstance().getOaidSync();
            if (!TextUtils.isEmpty(oaid)) {
                persistOaid(oaid);
            }
            return oaid;
        }
        // On the main thread, or after the one fetch, an unknown id is reported as an empty
        // string.
        return "";
    }
}
