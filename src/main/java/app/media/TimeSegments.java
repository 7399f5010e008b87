/*
 * Splits a duration in milliseconds into segments whose size in seconds grows with the duration,
 * counts them with a partial last segment included, and gives how far a time has moved into its
 * own segment. scaledWidth and scaledHeight fix one side of a bitmap at 400 pixels and derive the
 * other side from scale.
 */
package app.media;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class TimeSegments {

    private static final int STANDARD_SIZE = 400;

    /**
     * 分段数量，不足一段的余数也算作一段
     */
    public static int segmentCount(long duration) {
        // Example: 95,500 ms gives 95 seconds, size 3 and count 31; 95,500 minus 93,000 leaves
        // 2,500, so 32 segments.
        int seconds = (int) duration / 1000;
        int size = segmentSize(duration);
        int count = seconds / size;
        if ((duration - (size * count * 1000)) == 0) {
            return count;
        }
        return count + 1;
    }

    /**
     * 分段大小（秒），时长越长分段越大，超过600秒时为秒数除以150向上取整
     *
     * @param duration 单位毫秒
     */
    public static int segmentSize(long duration) {
        long totalSeconds = duration / 1000;
        if (totalSeconds < 30) {
            return 1;
        } else if (totalSeconds >= 30 && totalSeconds <= 60) {
            return 2;
        } else if (totalSeconds > 60 && totalSeconds <= 300) {
            return 3;
        } else if (totalSeconds > 300 && totalSeconds <= 600) {
            return 4;
        } else {
            // Example: 1,000 seconds gives 1000 / 150 = 6 with 100 left over, so the size is 7.
            int size = (int) (duration / 1000) / 150;
            return totalSeconds % 150 == 0 ? size : size + 1;
        }
    }

    public static boolean hasRemainder(long duration) {
        int seconds = (int) duration / 1000;
        int size = segmentSize(duration);
        int count = seconds / size;
        return duration - (size * count * 1000) != 0;
    }

    /**
     * 所在分段内的进度比例。
     */
    public static float segmentProgress(long millis) {
        int second = (int) millis / 1000;
        int size = segmentSize(millis);
        int count = second / size;
        int segment = size * 1000;
        // Example: 7,500 ms gives size 1, count 7 and segment 1,000, so (7,500 − 7,000) / 1,000 =
        // 0.5.
        return ((float) millis - segment * count) / segment;
    }

    public static int scaledWidth(@NonNull Bitmap bitmap, float scale) {
        // A portrait bitmap keeps its height at 400 and gets width 400 × scale, so scale 0.75
        // gives 300 by 400. Square and landscape bitmaps keep width 400 and get height 400 /
        // scale, so scale 1.5 gives 400 by 266.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            return (int) (STANDARD_SIZE * scale);
        } else {
            return STANDARD_SIZE;
        }
    }

    public static int scaledHeight(@NonNull Bitmap bitmap, float scale) {
        if (bitmap.getWidth() < bitmap.getHeight()) {
            return STANDARD_SIZE;
        } else {
            return (int) (STANDARD_SIZE / scale);
        }
    }
}
