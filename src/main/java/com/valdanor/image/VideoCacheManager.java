/*
 * Static helpers for the video cache directory inside the ulink cache that StorageUtils resolves:
 * building a file path by name, listing files oldest first, and trimming. trimCache first deletes
 * files last modified more than one hour ago. It then lists the directory again and trims further
 * by count. It is synchronized on the class so two trims cannot interleave their deletions.
 */
package com.valdanor.image;

import com.valdanor.ad.AdManager;
import com.valdanor.animation.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class VideoCacheManager {

  public static final class ModifiedTimeComparator implements Comparator<File> {
    private ModifiedTimeComparator() {
    }

    @Override
    public int compare(File o1, File o2) {
      return compareLong(o1.lastModified(), o2.lastModified());
    }

    private int compareLong(long x, long y) {
      return (Long.compare(x, y));
    }
  }

  /**
   * Only builds the path; neither the directory nor the file is created.
   */
  public static File getVideoFile(String filename) {
    String videoDir = StorageUtils.getVideoCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
    return new File(videoDir + "/" + filename);
  }

  /**
   * Same ordering as in ImageManager: oldest first, and an empty list when the directory can't be
   * listed.
   */
  public static List<File> listFilesByTime(File parentDir) {
    List<File> files = new LinkedList<>();
    File[] arrs = parentDir.listFiles();
    if (arrs != null) {
      files = Arrays.asList(arrs);
      final ModifiedTimeComparator comparator = new ModifiedTimeComparator();
      Collections.sort(files, comparator);
    }
    return files;
  }

  public static synchronized void trimCache() {
    //清理过期和多余的缓存
    String videoDir = StorageUtils.getVideoCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
    File rootDir = new File(videoDir);
    List<File> files = listFilesByTime(rootDir);
    // Walks from newest to oldest, logging each file's lastModified before the one-hour age check.
    for (int i = files.size() - 1; i >= 0; i--) {
      Logger.logInfo("ULink.VideoManager", String.valueOf(files.get(i).lastModified()));
      // 删除超过一小时的文件
      if (System.currentTimeMillis() > (files.get(i).lastModified() + 3600000L)) {
        if (files.get(i).delete()) {
          Logger.logInfo("ULink.VideoManager", files.get(i).getAbsolutePath() + " deleted");
        }
      }
    }
    // Re-listed so the count reflects the files deleted by the age pass.
    List<File> remainingFiles = listFilesByTime(rootDir);
    // When more than 5 files remain, only the three newest are kept. For example, with 7 files,
    // indices 3, 2, 1 and 0 (the oldest) are removed.
    if (remainingFiles.size() > 5) {
      for (int i = remainingFiles.size() - 4; i >= 0; i--) {
        Logger.logInfo("ULink.VideoManager", String.valueOf(remainingFiles.get(i).lastModified()));
        if (remainingFiles.get(i).delete()) {
          Logger.logInfo("ULink.VideoManager", remainingFiles.get(i).getAbsolutePath() + " deleted");
        }
      }
    }
  }
}
