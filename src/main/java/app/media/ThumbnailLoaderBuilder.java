/*
 * Gathers the settings for a ThumbnailLoader. The caller supplies the MediaMetadataRetriever, the
 * constructor creates a fresh TaskExecutor and a 10 MB BitmapCache, and the setters fill in
 * context, paths, frame interval and scale. build then copies each field into the loader. It must
 * be constructed on the main thread.
 */
package app.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

public class ThumbnailLoaderBuilder {
    //缩略图loader，用来显示video的帧图像
    private static final int CACHE_SIZE = 10 * 1024 * 1024; //10M

    @NonNull
    public MediaMetadataRetriever retriever;
    @NonNull
    public TaskExecutor executor;
    @NonNull
    public BitmapCache cache;
    @Nullable
    public Context context;
    public int frameInterval;
    public float scale;
    @Nullable
    public String thumbPath;
    @Nullable
    public String trackPath;

    @UiThread
    public ThumbnailLoaderBuilder(@NonNull MediaMetadataRetriever retriever) {
        this.retriever = retriever;
        this.executor = new TaskExecutor();
        //10M
        this.cache = new BitmapCache(CACHE_SIZE);
        // Off the main thread this throws MainThreadException after the executor and cache above
        // have already been created.
        if (!MediaPaths.isMainThread()) {
            throw new MainThreadException("Not in Main Thread error!");
        }
    }

    /**
     * Fields whose setter was never called keep their defaults: a null context or path makes the
     * matching load method return at once, and frameInterval 0 puts every index at time 0.
     */
    public ThumbnailLoader build() {
        return new ThumbnailLoader(this);
    }

    public ThumbnailLoaderBuilder setContext(@Nullable Context context) {
        this.context = context;
        return this;
    }

    public ThumbnailLoaderBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public ThumbnailLoaderBuilder setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
        return this;
    }

    public ThumbnailLoaderBuilder setThumbPath(@Nullable String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public ThumbnailLoaderBuilder setTrackPath(@Nullable String trackPath) {
        this.trackPath = trackPath;
        return this;
    }
}
