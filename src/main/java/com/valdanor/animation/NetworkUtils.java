/*
 * Reports whether an active network exists and is marked available. It returns false when the
 * connectivity service or the active network is absent.
 */
package com.valdanor.animation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    } else {
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isAvailable();
    }
  }
}
