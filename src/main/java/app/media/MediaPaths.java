package app.media;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

public class MediaPaths {
    @NonNull
    public static String getPrefixedPath(@NonNull Context context, @NonNull String prevPath, @NonNull String filePath, int orientation) {
        // The result is prevPath followed by whatever ThumbFiles.getTrackPath returns, so the
        // thumb_ and track_ variants differ only by this prefix.
        return prevPath + ThumbFiles.getTrackPath(context, filePath, orientation);
    }

    @NonNull
    public static String getThumbPath(@NonNull Context context, @NonNull String filePath, int orientation) {
        return getPrefixedPath(context, "thumb_", filePath, orientation);
    }

    @NonNull
    public static String getTrackPath(@NonNull Context context, @NonNull String filePath, int orientation) {
        return getPrefixedPath(context, "track_", filePath, orientation);
    }

    public static boolean isMainThread() {
        // False on any thread without a looper, since myLooper then returns null.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
