/*
 * Checks whether one fixed package is installed.
 */
package com.valdanor.animation;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
  // 1 when the companion app is installed, 2 otherwise.
  public static int getCompanionAppStatus(Context context) {
    int status = 1;
    try {
      // Only NameNotFoundException from this lookup turns the status into 2; any other exception
      // reaches the caller.
      context.getPackageManager().getPackageInfo("com.valdanor.pinduoduo", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      status = 2;
    }

    return status;
  }
}
