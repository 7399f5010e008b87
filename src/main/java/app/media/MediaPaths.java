/*
 * Builds per-video frame image paths in the external cache, where a thumb_ or track_ prefix and a
 * microsecond timestamp name each file, and tells callers whether they run on the main thread.
 */
package app.media;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.File;

public class MediaPaths {
    @NonNull
    public static String getPrefixedPath(@NonNull Context context, @NonNull String prefix, @NonNull String filePath, int seconds) {
        // The frame file's path: <external cache>/thumb/<filePath>/<prefix><time in µs>.jpg, the
        // name ThumbFiles gives the frame files.
        File frameDir = new File(new File(context.getExternalCacheDir(), "thumb"), filePath);
        // Seconds become microseconds in float math and are truncated to long, so seconds 3 with
        // prefix thumb_ ends the path in thumb_3000000.jpg.
        return frameDir.getAbsolutePath() + File.separator + prefix + (long) (seconds * 1E06F) + ".jpg";
    }

    @NonNull
    public static String getThumbPath(@NonNull Context context, @NonNull String filePath, int seconds) {
        return getPrefixedPath(context, "thumb_", filePath, seconds);
    }

    @NonNull
    public static String getTrackPath(@NonNull Context context, @NonNull String filePath, int seconds) {
        return getPrefixedPath(context, "track_", filePath, seconds);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
