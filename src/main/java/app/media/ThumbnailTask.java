/*
 * Background job for loadThumbnail. It extracts one frame from the loader's retriever, writes it
 * as a thumb JPEG if that time has no file yet, and posts a ShowThumbnailRunnable so the UI thread
 * can decode and show it. It returns null in every case; all of its work is side effects.
 */
package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

public class ThumbnailTask implements Callable {

    public final ThumbnailLoader loader;
    public final int index;
    public final ImageView view;
    public final String name;

    public ThumbnailTask(ThumbnailLoader loader, int index, ImageView view, String name) {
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
        if (loader.thumbPath == null) {
            return null;
        }
        //从视频找
        Bitmap bitmap = loader.retriever.getFrameAtTime(index * loader.frameInterval * 1000L * 1000);
        if (bitmap == null) {
            return null;
        }
        //先找文件是否存在
        File frameFile = ThumbFiles.findThumbFile(loader.context, loader.thumbPath, index * loader.frameInterval);
        // If another task already saved this time, nothing is written or shown here.
        if (frameFile == null) {
            File createdFile = ThumbFiles.createThumbFile(loader.context, loader.thumbPath, index * loader.frameInterval);
            if (createdFile != null && createdFile.exists()) {
                BitmapUtils.saveJpeg(bitmap, createdFile.getAbsolutePath());
                bitmap.recycle();
                //在UI线程展示图片
                ((Activity) loader.context).runOnUiThread(new ShowThumbnailRunnable(this, createdFile));
            }
        }
        return null;
    }
}
