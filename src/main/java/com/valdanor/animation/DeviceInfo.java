/*
 * Gathers device and environment facts through stateless static helpers: identifiers (the OAID
 * from OaidCache, Android ID, IMEI), the screen class and pixel size, the last known location, a
 * network class code, a SIM operator group and the app's version name. Many of the methods catch
 * their failures and fall back to an empty string, a zero pair or a fixed code. Reads that need
 * permissions go through hasPermissions first. The IMEI and network lookups get their
 * TelephonyManager from getTelephonyManager.
 */
package com.valdanor.animation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceInfo {

  /**
   * A null or empty OAID from the shared cache becomes the empty string, so this method returns
   * either "" or a non-empty ID.
   */
  public static String getUniqueId() {
    String oaid = com.valdanor.identifier.OaidCache.getInstance().getOaid();
    if (TextUtils.isEmpty(oaid)) {
      oaid = "";
    }
    return oaid;
  }

  public static String getAndroidId(Context context) {
    String uniqueId = "";
    try {
      // A setting that is absent makes the lookup return null. Any exception leaves the empty
      // default in place.
      uniqueId = Settings.System.getString(context.getApplicationContext().getContentResolver(), "android_id");
    } catch (Exception e) {
    }
    return uniqueId;
  }

  /**
   * On API 23 and later, a missing runtime READ_PHONE_STATE grant returns "" at once. The result
   * can still be null when readImei finds nothing.
   */
  public static String getImei(Context context, int simSlot) {

    boolean hasPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      hasPermission = hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    if (!hasPermission) return "";
    String imei = "";
    TelephonyManager tm = getTelephonyManager(context);
    if (tm != null) {
      imei = readImei(tm, simSlot);
    }
    return imei;
  }

  @SuppressLint("MissingPermission")
  private static String readImei(TelephonyManager tm, int simSlot) {
    String imei = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        imei = tm.getImei(simSlot);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Object slotImei = tm.getClass().getMethod("getImei", int.class).invoke(tm, simSlot);
        if (slotImei != null) {
          imei = (String)slotImei;
        }
      }
    } catch (Exception e) {
    }
    // Fall back to the default IMEI for the first slot.
    if (TextUtils.isEmpty(imei) && simSlot == 0) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          imei = tm.getImei();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Method method = tm.getClass().getMethod("getImei");
          method.setAccessible(true);
          imei = (String)method.invoke(tm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          imei = tm.getDeviceId();
        }
      } catch (Exception e) {
      }
    }
    return imei;
  }

  /**
   * Returns true only if every non-empty name is granted to this process. Null or empty names are
   * skipped, and an empty argument list gives true. For example, coarse location granted with fine
   * location denied gives false.
   */
  public static boolean hasPermissions(Context context, String... permissions) {
    boolean hasPermission = true;
    String[] list = permissions;
    int count = permissions.length;

    for(int index = 0; index < count; ++index) {
      String p = list[index];
      if (!TextUtils.isEmpty(p) && context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
        hasPermission = false;
      }
    }

    return hasPermission;
  }

  /**
   * The codes are 4 for a television UI mode, 1 for the size buckets below large, 2 for large and
   * up, and 0 if anything throws, such as a null UiModeManager. An undefined size bucket (0) also
   * counts as 1.
   */
  public static int getScreenLayoutType(Context context) {
    try {
      UiModeManager modeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
      if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
        return 4;
      } else {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 2;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return 0;
    }
  }

  @SuppressLint("MissingPermission")
  public static Pair<Double, Double> getLocation(Context context) {
    try {
      if (hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String provider = null;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
          provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
          provider = LocationManager.GPS_PROVIDER;
        }

        if (!TextUtils.isEmpty(provider)) {
          Location loc = locationManager.getLastKnownLocation(provider);
          if (loc != null) {
            return Pair.create(loc.getLatitude(), loc.getLongitude());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return Pair.create(0.0, 0.0);
  }

  @SuppressLint("MissingPermission")
  public static int getNetworkType(Context context) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if (info != null && info.isConnected()) {
        String typeName = info.getTypeName();
        if ("WIFI".equalsIgnoreCase(typeName)) {
          return 2;
        } else if ("MOBILE".equalsIgnoreCase(typeName) && !TextUtils.isEmpty(Proxy.getDefaultHost())) {
          return 1;
        } else {
          int networkType = getTelephonyManager(context).getNetworkType();
          // NR is tested ahead of the switch and returns 7 after it.
          if (networkType != TelephonyManager.NETWORK_TYPE_NR) {
            switch (networkType){
              case TelephonyManager.NETWORK_TYPE_1xRTT:
              case TelephonyManager.NETWORK_TYPE_CDMA:
              case TelephonyManager.NETWORK_TYPE_EDGE:
              case TelephonyManager.NETWORK_TYPE_GPRS:
              case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
              case TelephonyManager.NETWORK_TYPE_EVDO_0:
              case TelephonyManager.NETWORK_TYPE_EVDO_A:
              case TelephonyManager.NETWORK_TYPE_EVDO_B:
              case TelephonyManager.NETWORK_TYPE_HSDPA:
              case TelephonyManager.NETWORK_TYPE_HSPA:
              case TelephonyManager.NETWORK_TYPE_HSPAP:
              case TelephonyManager.NETWORK_TYPE_HSUPA:
              case TelephonyManager.NETWORK_TYPE_EHRPD:
              case TelephonyManager.NETWORK_TYPE_UMTS:
                return 5;
              case TelephonyManager.NETWORK_TYPE_LTE:
                return 6;
              default:
                return 2;
            }
          }

          return 7;
        }
      } else {
        return -1;
      }
    } catch (Throwable e) {
      // Any throwable gives 3, for example a null TelephonyManager from getTelephonyManager.
      return 3;
    }
  }

  /**
   * Returns 0 when the SIM has no operator code or when an exception occurs. Otherwise it returns
   * 1, 2 or 3, depending on which fixed group the getSimOperator code belongs to. A code outside
   * all three groups stays 0.
   */
  public static int getSimOperatorType(Context context) {
    int operatorType = 0;
    try {
      boolean hasSimCard = hasSimCard(context);
      if (!hasSimCard)
        return operatorType;
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String IMSI = telephonyManager.getSimOperator();
      if ("46001".equals(IMSI) || "46006".equals(IMSI) || "46009".equals(IMSI)) {
        operatorType = 2;
      } else if (!"46000".equals(IMSI) && !"46002".equals(IMSI) && !"46004".equals(IMSI) && !"46007".equals(IMSI)) {
        if ("46003".equals(IMSI) || "46005".equals(IMSI) || "46011".equals(IMSI)) {
          operatorType = 3;
        }
      } else {
        operatorType = 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return operatorType;
  }

  /**
   * Returns (widthPixels, heightPixels) from the default display's metrics, so the order follows
   * the current orientation. Returns (0, 0) when there is no display or on any throwable.
   */
  public static Pair<Integer, Integer> getScreenSize(Context context) {
    try {
      WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return Pair.create(displayMetrics.widthPixels, displayMetrics.heightPixels);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return Pair.create(0, 0);
  }

  /**
   * Returns null for a null context or when the lookup throws. getSystemService can itself return
   * null, which getImei checks for.
   */
  public static TelephonyManager getTelephonyManager(Context context) {
    if (context == null) {
      return null;
    } else {
      try {
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      } catch (Exception e) {
        return null;
      }
    }
  }

  /**
   * Returns this package's versionName, which is null if the manifest sets none. Returns "" when
   * the lookup throws.
   */
  public static String getAppVersionName(Context context) {
    String versionName = "";
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      if (pi != null) {
        return pi.versionName;
      }
    } catch (Throwable e) {
    }

    return versionName;
  }

  /**
   * A non-empty operator code counts as a SIM being present. A null TelephonyManager throws here,
   * and the catch in getSimOperatorType turns that into 0.
   */
  private static boolean hasSimCard(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String IMSI = telephonyManager.getSimOperator();
    return !TextUtils.isEmpty(IMSI);
  }
}
