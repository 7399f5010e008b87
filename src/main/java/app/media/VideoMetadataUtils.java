/*
 * Reads a video's size, rotation and duration from a MediaMetadataRetriever that the caller has
 * already pointed at a source, and turns the text values into numbers. Width and height are
 * reported as displayed: a rotation of 90 or 270 swaps the stored width and height. Every numeric
 * getter returns 0 when the key is absent, empty or not a number, and hasDimensions and
 * getAspectRatio build on those zeros. Each call extracts metadata afresh, so nothing is cached
 * between calls.
 */
package app.media;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class VideoMetadataUtils {
    public static float getAspectRatio(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        // The ratio is display height over display width, guarded by hasDimensions so that a
        // missing side yields 0 instead of an infinite or NaN ratio; a 1920x1080 stream with
        // rotation 90 gives 1920 / 1080 ≈ 1.78, and with rotation 0 gives 0.5625.
        return hasDimensions(mediaMetadataRetriever) ? (float) getDisplayHeight(mediaMetadataRetriever) / getDisplayWidth(mediaMetadataRetriever) : 0.0f;
    }

    public static String getDisplayHeightText(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        int rotation = getRotation(mediaMetadataRetriever);
        // Rotation 90 and 270 take the stored width; 0, 180 and any other value keep the stored
        // height, unlike getDisplayWidthText, which returns null for unusual angles.
        return rotation != 0 ? rotation != 90 ? (rotation == 180 || rotation != 270) ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public static int getRotation(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        String rotationText;
        // The rotation key exists only from API 17 on; older devices and absent or non-numeric
        // values all report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } else {
            rotationText = null;
        }
        if (rotationText == null) {
            return 0;
        }
        try {
            return Integer.parseInt(rotationText);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getDurationMs(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        String durationText = getDurationText(mediaMetadataRetriever);
        // The retriever reports duration in milliseconds as text; null, empty or unparsable text
        // gives 0.
        if (TextUtils.isEmpty(durationText)) {
            return 0L;
        }
        try {
            return Long.parseLong(durationText);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getDurationText(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public static int getDisplayHeight(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        String displayHeightText = getDisplayHeightText(mediaMetadataRetriever);
        if (TextUtils.isEmpty(displayHeightText)) {
            return 0;
        }
        try {
            return Integer.parseInt(displayHeightText);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getDisplayWidth(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        String displayWidthText = getDisplayWidthText(mediaMetadataRetriever);
        if (TextUtils.isEmpty(displayWidthText)) {
            return 0;
        }
        try {
            return Integer.parseInt(displayWidthText);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDisplayWidthText(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        int rotation = getRotation(mediaMetadataRetriever);
        if (rotation != 0) {
            if (rotation != 90) {
                if (rotation == 180) {
                    return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                }
                // An angle outside 0, 90, 180 and 270 gives null here, so getDisplayWidth returns
                // 0 and hasDimensions reports false even when the stream has a size.
                if (rotation != 270) {
                    return null;
                }
            }
            return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        }
        return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static boolean hasDimensions(@NonNull MediaMetadataRetriever mediaMetadataRetriever) {
        return (getDisplayWidth(mediaMetadataRetriever) == 0 || getDisplayHeight(mediaMetadataRetriever) == 0) ? false : true;
    }
}
