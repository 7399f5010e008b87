/*
 * Background job for loadTrack. It extracts one frame, rescales it with TimeSegments so that one
 * side is 400 pixels, and writes it as a track JPEG when that time has no file yet. It then posts
 * a ShowTrackRunnable that decodes, shows and caches the frame if the view still wants it. It
 * returns null in every case.
 */
package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

public class TrackTask implements Callable {

    public final ThumbnailLoader loader;
    public final int index;
    public final ImageView view;
    public final String name;

    public TrackTask(ThumbnailLoader loader, int index, ImageView view, String name) {
        this.loader = loader;
        this.index = index;
        this.view = view;
        this.name = name;
    }

    @Override
    public Object call() {
        if (loader.context == null) {
            return null;
        }
        if (loader.trackPath == null) {
            return null;
        }
        //从视频找
        Bitmap bitmap = loader.retriever.getFrameAtTime(index * loader.frameInterval * 1000L * 1000);
        if (bitmap == null) {
            return null;
        }
        // The filter flag true makes the resize use bilinear filtering.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                TimeSegments.scaledWidth(bitmap, loader.scale),
                TimeSegments.scaledHeight(bitmap, loader.scale),
                true);
        bitmap.recycle();
        if (scaledBitmap == null) {
            return null;
        }
        //先找文件是否存在
        File frameFile = ThumbFiles.findTrackFile(loader.context, loader.trackPath, index * loader.frameInterval);
        if (frameFile == null) {
            File createdFile = ThumbFiles.createTrackFile(loader.context, loader.trackPath, index * loader.frameInterval);
            if (createdFile != null && createdFile.exists()) {
                BitmapUtils.saveJpeg(scaledBitmap, createdFile.getAbsolutePath());
                // The scaled bitmap is recycled once it has been written, because the UI side
                // decodes the frame again from the file.
                scaledBitmap.recycle();
                //在UI线程展示图片，主线程
                ((Activity) loader.context).runOnUiThread(new ShowTrackRunnable(this, createdFile));
            }
        }
        return null;
    }
}
