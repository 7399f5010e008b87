/*
 * Checks the SDK start-up arguments, then hands initialisation and the personalised-ad switch to
 * the AdManager singleton.
 */
package com.valdanor.amiibo;

import android.app.Application;
import android.text.TextUtils;

import com.valdanor.ad.AdManager;

public class ULinkSdk {

    /**
     * Starts the SDK in non-debuggable mode.
     */
    public static void init(Application application, String id) {
        init(application, id,false);
    }


    public static void init(Application application, String id, boolean isDebuggable) {
        // Rejects an empty id, a null application or a null application context before anything
        // reaches AdManager.
        if (TextUtils.isEmpty(id) || application == null || application.getApplicationContext() == null) {
            throw new IllegalArgumentException("appId,secretKey,context必须都不能为空");
        }
        id = id.trim();
        AdManager.getInstance().init(application, id, isDebuggable);
    }

    /**
     * Passes the consent flag straight to AdManager.setEnabled.
     */
    public static void setPersonalizedAdState(boolean isAgree) {
        AdManager.getInstance().setEnabled(isAgree);
    }
}
