package com.valdanor.image;

import android.content.Context;
import android.os.Environment;

import com.valdanor.animation.Logger;

import java.io.File;

public final class StorageUtils {

  /**
   * Creates the external application cache directory
   * <i>("/Android/data/[app_package_name]/cache")</i> on the SD card.
   *
   * @param context Application context
   * @return Cache {@link File directory}, or null if it can't be created.
   */
  private static File createExternalCacheDir(Context context) {
    File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
    File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
    // Null is returned only when the directory is missing and mkdirs fails. The caller then falls
    // back to the internal cache.
    if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
      Logger.logError(StorageUtils.class.getSimpleName(), "Unable to create external cache directory");
      return null;
    }
    return appCacheDir;
  }

  /**
   * Returns application cache directory. Cache directory will be created on SD card
   * <i>("/Android/data/[app_package_name]/cache")</i> (if card is mounted and app has
   * appropriate permission) or on device's file system depending incoming parameters.
   *
   * @param context        Application context
   * @param preferExternal Whether prefer external location for cache
   * @return Cache {@link File directory}.
   */
  private static File getCacheDir(Context context, boolean preferExternal) {
    File appCacheDir = null;
    String externalStorageState = "";
    // A failure in getExternalStorageState is caught so that the code falls back to internal
    // storage.
    try {
      externalStorageState = Environment.getExternalStorageState();
    } catch (NullPointerException e) {
    }
    if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
      appCacheDir = createExternalCacheDir(context);
    }
    if (appCacheDir == null) {
      appCacheDir = context.getCacheDir();
    }
    if (appCacheDir == null) {
      // getFilesDir().getPath() has no trailing separator, so the package name is appended
      // straight onto the path rather than as a subfolder.
      String cacheDirPath = context.getFilesDir().getPath() + context.getPackageName() + "/cache/";
      Logger.logError(StorageUtils.class.getSimpleName(), "Can't define system cache directory");
      appCacheDir = new File(cacheDirPath);
    }
    return appCacheDir;
  }

  /**
   * 图片存放路径
   *
   * @param context 上下文
   * @return 返回 File 对象
   */
  public static File getImageCacheDir(Context context) {
    // None of these getters create the subdirectory; they only build the path.
    File cacheDir = getUlinkCacheDir(context);
    return new File(cacheDir, "imageFiles");
  }

  /**
   * 视频缓存目录
   *
   * @param context 上下文
   * @return 返回 File 对象
   */
  public static File getVideoCacheDir(Context context) {
    File cacheDir = getUlinkCacheDir(context);
    return new File(cacheDir, "videoFiles");
  }

  /**
   * ulink 缓存目录
   *
   * @param context 上下文
   * @return 返回 File 对象
   */
  private static File getUlinkCacheDir(Context context) {
    File cacheDir = getCacheDir(context, true);
    return new File(cacheDir, "ulink-cache");
  }
}
