/*
 * Produces folder names for thumb and track frames. The name is either the one PathLookup already
 * has for a video path, or a fresh name made from a fixed prefix and the current time in
 * milliseconds. The find methods return null whenever the matching has method reports false, and
 * thumbName and trackName then fall back to a fresh name.
 */
package app.media;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 生成名字的工具类
 */
public class MediaNames {
    @NonNull
    public static String newThumbName() {
        // Names are distinct only per millisecond: two calls in the same millisecond return the
        // same string.
        return "thumb_" + System.currentTimeMillis();
    }

    @NonNull
    public static String newTrackName() {
        return "track_" + System.currentTimeMillis();
    }

    @Nullable
    public static String thumbName(@NonNull Context context, @NonNull String path) {
        // findThumbName is evaluated twice here, and each evaluation runs hasThumb and then
        // PathLookup again.
        if (findThumbName(context, path) != null) {
            return findThumbName(context, path);
        }
        return newThumbName();
    }

    @Nullable
    public static String trackName(@NonNull Context context, @NonNull String path) {
        if (findTrackName(context, path) != null) {
            return findTrackName(context, path);
        }
        return newTrackName();
    }

    @Nullable
    public static String findThumbName(@NonNull Context context, @NonNull String videoPath) {
        if (hasThumb(context, videoPath)) {
            return PathLookup.findThumbPath(context, videoPath);
        }
        return null;
    }

    @Nullable
    public static String findTrackName(@NonNull Context context, @NonNull String videoPath) {
        if (hasTrack(context, videoPath)) {
            return PathLookup.findTrackPath(context, videoPath);
        }
        return null;
    }

    public static boolean hasThumb(@NonNull Context context, @NonNull String key) {
        return !"".equals(PathLookup.findThumbPath(context, key));
    }

    public static boolean hasTrack(@NonNull Context context, @NonNull String key) {
        return !"".equals(PathLookup.findTrackPath(context, key));
    }
}
