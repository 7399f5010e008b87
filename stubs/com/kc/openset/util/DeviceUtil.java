// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the device id sent with the news page's report.
package com.kc.openset.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
