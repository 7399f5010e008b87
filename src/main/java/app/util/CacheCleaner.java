package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where recordings, screenshots and audio recordings are written, and whether there is room for
 * more.
 */
public class CacheCleaner {
    /** Below this much free space a recording stops. */
    public static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    public static String getVideoCacheDir(Context context) {
        return dir(context, Environment.DIRECTORY_MOVIES);
    }

    public static String getImageCacheDir(Context context) {
        return dir(context, Environment.DIRECTORY_PICTURES);
    }

    public static String getAudioCacheDir(Context context) {
        return dir(context, Environment.DIRECTORY_MUSIC);
    }

    /**
     * Only the movie directory's volume is checked, against 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    public static boolean hasEnoughMemory(Context context) {
        return new File(getVideoCacheDir(context)).getUsableSpace() >= MIN_FREE_BYTES;
    }

    private static String dir(Context context, String type) {
        // Null when external storage is unavailable; the fallback is a folder of the same name in
        // internal storage.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        // The mkdirs result is not checked; the path is returned whether or not the folder was
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
