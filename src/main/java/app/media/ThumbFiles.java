/*
 * Maps a folder name and a time in seconds to frame JPEGs laid out as external cache dir / thumb /
 * name / prefix plus microseconds .jpg. The find methods return only files and folders that
 * already exist, and null otherwise. The ensure and create methods build the thumb folder, then
 * the named folder, then an empty frame file, and after each step look the result up again. Thumb
 * and track frames share this layout and differ only in their file prefix.
 */
package app.media;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * 保存缩略图的工具类
 */
public class ThumbFiles {
    @Nullable
    public static File findThumbFile(@NonNull Context context, @NonNull String thumbName, float seconds) {
        // A missing external cache, thumb folder or named folder each end in null, with nothing
        // created.
        File child = findThumbDir(context, thumbName);
        if (child != null) {
            return getExistingFrameFile(child, "thumb_", seconds);
        }
        return null;
    }

    @Nullable
    public static File findTrackFile(@NonNull Context context, @NonNull String thumbName, float seconds) {
        File child = findTrackDir(context, thumbName);
        if (child != null) {
            return getExistingFrameFile(child, "track_", seconds);
        }
        return null;
    }

    @Nullable
    public static File getExistingFile(@NonNull File parent, @NonNull String name) {
        File child = new File(parent, name);
        if (child.exists()) {
            return child;
        }
        return null;
    }

    /**
     * The name is the prefix plus seconds times one million, truncated to long. Example: seconds 3
     * gives track_3000000.jpg. createFrameFile and getTrackPath must build the same name.
     */
    @Nullable
    public static File getExistingFrameFile(@NonNull File parent, @NonNull String prefix, float seconds) {
        String name = prefix + (long) (seconds * 1E06F) + ".jpg";
        File child = new File(parent, name);
        if (child.exists()) {
            return child;
        }
        return null;
    }

    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and in that case
        // no thumb folder is reported.
        if (context.getExternalCacheDir() != null) {
            // Returns the thumb folder only if it already exists; making it is left to
            // hasCacheDir.
            return getExistingFile(context.getExternalCacheDir(), "thumb");
        }
        return null;
    }

    @Nullable
    public static File findThumbDir(@NonNull Context context, @NonNull String name) {
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            return getExistingFile(cacheDir, name);
        }
        return null;
    }

    @Nullable
    public static File findTrackDir(@NonNull Context context, @NonNull String name) {
        File cacheDir = getCacheDir(context);
        if (cacheDir != null && cacheDir.exists()) {
            return getExistingFile(cacheDir, name);
        }
        return null;
    }

    /**
     * Builds the path without checking that the file or its folder exists.
     */
    @Nullable
    public static String getTrackPath(@NonNull Context context, @NonNull String name, float seconds) {
        // If getExternalCacheDir returns null, File with a null parent gives the relative path
        // thumb/name. For seconds 3 the result ends in name/track_3000000.jpg.
        File trackDir = new File(new File(context.getExternalCacheDir(), "thumb"), name);
        if (trackDir != null) {
            return trackDir.getAbsolutePath() + File.separator + "track_" + (long) (seconds * 1E06F) + ".jpg";
        }
        return null;
    }

    public static boolean ensureDir(@NonNull File parent, @NonNull String name) {
        // mkdir makes only this last level, so the parent must already exist. An existing entry
        // counts as success even if it is not a folder.
        File child = new File(parent, name);
        if (child.exists()) {
            return true;
        }
        return child.mkdir();
    }

    /**
     * 创建保存帧的文件
     *
     * @param parent 父文件夹
     * @param prefix 图片文件名前缀
     * @param seconds 图片时间点
     */
    @Nullable
    public static File createFrameFile(@NonNull File parent, @Nullable String prefix, float seconds) {
        // With a null prefix the name is just the microseconds, for example 3000000.jpg for 3
        // seconds.
        String name = (long) (seconds * 1E06F) + ".jpg";
        if (prefix != null) {
            name = prefix + name;
        }
        File file = new File(parent, name);
        // An existing file is returned as is, so a second call for the same time gets the same
        // file. createNewFile returns false if another caller created the file in between, and
        // this method then returns null.
        if (file.exists()) {
            return file;
        } else {
            try {
                boolean success = file.createNewFile();
                if (success) {
                    return file;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true if the thumb folder already exists or could be made; returns false only when
     * external storage is unavailable or mkdir fails.
     */
    public static boolean hasCacheDir(@NonNull Context context) {
        if (getCacheDir(context) != null) {
            return true;
        }
        if (context.getExternalCacheDir() != null) {
            return ensureDir(context.getExternalCacheDir(), "thumb");
        }
        return false;
    }

    /**
     * Has the same steps as ensureTrackDir. The first branch covers an existing thumb folder; the
     * second first creates it and then reads it back.
     */
    public static boolean ensureThumbDir(@NonNull Context context, @NonNull String thumbName) {
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            return ensureDir(cacheDir, thumbName);
        }
        if (hasCacheDir(context)) {
            File createdCacheDir = getCacheDir(context);
            if (createdCacheDir != null) {
                return ensureDir(createdCacheDir, thumbName);
            }
        }
        return false;
    }

    @Nullable
    public static File createThumbFile(@NonNull Context context, @NonNull String name, float seconds) {
        // ensureThumbDir reports only success, so the folder is looked up again to get the File
        // before the frame file is created.
        File thumbDir = findThumbDir(context, name);
        if (thumbDir != null) {
            return createFrameFile(thumbDir, "thumb_", seconds);
        }
        if (ensureThumbDir(context, name)) {
            File createdDir = findThumbDir(context, name);
            if (createdDir != null) {
                return createFrameFile(createdDir, "thumb_", seconds);
            }
        }
        return null;
    }


    public static boolean ensureTrackDir(@NonNull Context context, @NonNull String thumbName) {
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            return ensureDir(cacheDir, thumbName);
        }
        if (hasCacheDir(context)) {
            File createdCacheDir = getCacheDir(context);
            if (createdCacheDir != null) {
                return ensureDir(createdCacheDir, thumbName);
            }
        }
        return false;
    }

    @Nullable
    public static File createTrackFile(@NonNull Context context, @NonNull String name, float seconds) {
        File trackDir = findTrackDir(context, name);
        if (trackDir != null) {
            return createFrameFile(trackDir, "track_", seconds);
        }
        if (ensureTrackDir(context, name)) {
            File createdDir = findTrackDir(context, name);
            if (createdDir != null) {
                return createFrameFile(createdDir, "track_", seconds);
            }
        }
        return null;
    }
}
