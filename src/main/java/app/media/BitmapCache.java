/*
 * Keeps decoded bitmaps in an LruCache keyed by string and weighed by byte count, so the
 * constructor's number is a byte budget. put never replaces an existing entry.
 */
package app.media;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;

public class BitmapCache {

    public LruCache<String, Bitmap> cache;

    public BitmapCache(int maxMemory) {
        cache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Each bitmap counts as its pixel bytes, so with a 10 MB budget about ten 1 MB
                // bitmaps fit before the least recently used ones are evicted.
                return value.getByteCount();
            }
        };
    }

    public void put(@NonNull String key, @NonNull Bitmap bitmap) {
        if (get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }

    public Bitmap get(@NonNull String key) {
        return cache.get(key);
    }
}
