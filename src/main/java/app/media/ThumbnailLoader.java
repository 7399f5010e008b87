/*
 * Shows video frames in ImageViews in two modes. loadThumbnail decodes a saved thumb JPEG at half
 * the view's layout size, or else queues a ThumbnailTask that extracts the frame through the
 * shared retriever, saves it and posts it back. loadTrack tries the BitmapCache, then the saved
 * track JPEG, then queues a TrackTask; track results are cached and drawn only while the view's
 * tag still names that frame. release should come last: tasks that start after it find context
 * null and return.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.ox.recorder.R;

import java.io.File;
import java.io.IOException;

/**
 * 缩略图展示加载器，用来展示video内的图片
 */
public class ThumbnailLoader {

    @NonNull
    public MediaMetadataRetriever retriever;
    @NonNull
    public TaskExecutor executor;
    @Nullable
    public Bitmap currentBitmap;
    @NonNull
    public volatile BitmapCache cache;
    @Nullable
    public Context context;
    @Nullable
    public String thumbPath;
    @Nullable
    public String trackPath;
    public int frameInterval;
    public float scale;

    public ThumbnailLoader(@NonNull ThumbnailLoaderBuilder builder) {
        this.retriever = builder.retriever;
        this.executor = builder.executor;
        this.cache = builder.cache;
        this.context = builder.context;
        this.thumbPath = builder.thumbPath;
        this.trackPath = builder.trackPath;
        this.frameInterval = builder.frameInterval;
        this.scale = builder.scale;
    }

    @UiThread
    public void loadThumbnail(@NonNull final ImageView view, final int index) {
        if (context == null) {
            return;
        }
        if (thumbPath == null) {
            return;
        }
        //生成图片的名字
        String name = MediaPaths.getThumbPath(context, thumbPath, index * frameInterval);
        //如果是相同的图片，就不刷新了
        if (view.getTag() != null && name.equals(view.getTag())) {
            return;
        }
        //从磁盘找图片
        File frameFile = ThumbFiles.findThumbFile(context, thumbPath, index * frameInterval);
        if (frameFile == null) {
            //磁盘没有去视频文件找
            executor.submit(new ThumbnailTask(this, index, view, name));
        } else {
            //找到了就显示
            showFromFile(view, frameFile, name);
        }
    }

    @UiThread
    public void loadTrack(@NonNull final ImageView view, final int index) {
        if (context == null) {
            return;
        }
        if (trackPath == null) {
            return;
        }
        //先设置占位图
        view.setImageResource(R.drawable.bg_bot);
        String name = MediaPaths.getTrackPath(context, trackPath, index * frameInterval);
        view.setTag(name);
        //先从缓存中找
        Bitmap frame = cache.get(name);
        // A cached bitmap that has been recycled cannot be drawn, so it is handled like a cache
        // miss.
        if (frame == null || frame.isRecycled()) {
            File frameFile = ThumbFiles.findTrackFile(context, trackPath, index * frameInterval);
            if (frameFile != null) {
                showFromFileAndCache(view, frameFile, name);
            } else {
                //磁盘没有去视频文件找
                executor.submit(new TrackTask(this, index, view, name));
            }
        } else {
            //找到了就显示
            view.setImageBitmap(frame);
        }
    }

    public final void recycleBitmap() {
        // Only the bitmap last set by showFromFile is tracked; cached track bitmaps are released
        // through cache.clear instead.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * Decodes toward half the view's layout size. The previous bitmap is not recycled here, as
     * another view may still show it.
     */
    public final void showFromFile(@NonNull ImageView view, @NonNull File frameFile, @NonNull String name) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Example: a layout width of 200 asks for 100. WRAP_CONTENT (-2) halves to -1 and
        // MATCH_PARENT (-1) halves to 0, and the decoder treats both as no bound.
        Bitmap bitmap = BitmapUtils.decodeFile(frameFile, layoutParams.width / 2, layoutParams.height / 2);
        if (bitmap != null && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
            view.setTag(name);
            currentBitmap = bitmap;
        }
    }

    public final void showFromFileAndCache(@NonNull ImageView view, @NonNull File frameFile, @NonNull String name) {
        // Drops the frame if the view has since been tagged for another frame.
        if (name.equals(view.getTag())) {
            // Track frames are always decoded toward 125 by 125, whatever the view's size.
            Bitmap bitmap = BitmapUtils.decodeThumb(frameFile);
            if (bitmap != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
                cache.put(name, bitmap);
            }
        }
    }

    @UiThread
    public void release() throws IOException {
        // Queued tasks are dropped before the retriever they call is released and before context
        // is cleared.
        executor.cancelAll();
        cache.clear();
        retriever.release();
        recycleBitmap();
        context = null;
    }
}
