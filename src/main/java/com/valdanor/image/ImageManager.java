/*
 * Loads images into ImageViews through three layers: a file in the image cache directory named by
 * the MD5 of the URL, an in-memory LruCache keyed by that MD5, and, on a miss, a background
 * ImageLoadTask that tries the disk cache and then the network. Downloaded bitmaps go into both
 * the memory and disk caches, are scaled to the requested size, and reach the view and the
 * DownloadListener2 on the main handler. The getInstance singleton owns both caches, and each task
 * holds a reference to it. clearExpiredCache and listFilesByTime prune the image directory by age
 * and count.
 */
package com.valdanor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.valdanor.ad.AdManager;
import com.valdanor.animation.Logger;
import com.valdanor.animation.Md5Utils;
import com.valdanor.executor.Tasks;
import com.valdanor.plugin.CrashPlugin;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

// 管理图片加载的主类
public class ImageManager {

    private static final String TAG = "ImageManager";

    private static ImageManager instance = null;

    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Disk layer shared by all tasks; they read and write it by cacheKey from the IO thread.
     */
    private final AdvertImageCache diskCache;

    // 图片下载任务
    public static class ImageLoadTask implements Runnable {
        /**
         * Held weakly so a queued load does not keep the view alive; if the view has been
         * collected, the bitmap is dropped.
         */
        private final WeakReference<ImageView> imageViewRef;
        private final String url;
        private final String cacheKey;
        private final ImageManager manager;
        private final DownloadListener2 callback;
        private final int width;
        private final int height;

        public ImageLoadTask(ImageView imageView, String url,
                             String cacheKey, ImageManager manager, int width, int height, DownloadListener2 callback) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
            this.manager = manager;
            this.url = url;
            this.cacheKey = cacheKey;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        /**
         * Runs on the IO thread from run() and returns the disk-cache bitmap, the downloaded one,
         * or null when both fail. A disk hit is copied into memory so the next display call for
         * the URL is served without a task.
         */
        public Bitmap loadImage() {
            // 1、从磁盘尝试加载
            Bitmap bitmap = manager.getFromDisk(cacheKey);
            if (bitmap != null) {
                // 把从磁盘加载的图片放入内存缓存
                manager.putToMemory(cacheKey, bitmap);
                Logger.logInfo(TAG, "load from Disk");
                return bitmap;
            }

            // 2、下载
            DecodedImage decodedImage = ImageDownloader.downloadBitmap(url);
            // A download counts only when a bitmap was decoded; its MIME type is passed on to the
            // disk cache.
            if (decodedImage != null && decodedImage.getBitmap() != null) {
                Logger.logInfo(TAG, "load from DownLoad");
                bitmap = decodedImage.getBitmap();
                manager.putToMemory(cacheKey, bitmap);
                manager.saveToDisk(cacheKey, bitmap, decodedImage.getMimeType());
                return bitmap;
            }
            Logger.logInfo(TAG, "load failed");
            return null;
        }

        /**
         * Scaling happens on the calling thread; setImageBitmap and the callbacks are posted to
         * the main handler, because views may only be touched there.
         */
        public void deliverBitmap(final Bitmap bitmap) {
            if (bitmap != null) {
                final Bitmap scaledBitmap = manager.scaleBitmap(bitmap, width, height);
                final ImageView imageView = imageViewRef.get();
                // If the view was collected, nothing is posted, so the callback receives neither
                // onLoaded nor onFailed.
                if (imageView != null) {
                    Tasks.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(scaledBitmap);
                            if (callback != null) {
                                // Success is reported through onLoaded with the current time.
                                // Failure is reported through onFailed.
                                callback.onLoaded(System.currentTimeMillis());
                            }
                        }
                    });
                }
            } else {
                // 下载失败
                if (callback != null) {
                    Tasks.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        }

        @Override
        public void run() {
            // Loading and scaling both happen on the executor thread; only the view update and the
            // callbacks reach the main thread.
            deliverBitmap(loadImage());
        }
    }

    private ImageManager() {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // Capacity and sizeOf are both in kilobytes: with a 256 MB heap limit, maxMemory/1024 is
        // 262144 and the cache holds 32768 KB.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // A 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes and counts as 3906 units here.
                return bitmap.getByteCount() / 1024;
            }
        };
        // 初始化硬盘缓存类
        diskCache = AdvertImageCache.getInstance();
    }

    // 把Bitmap放入内存
    private void putToMemory(String url, Bitmap bitmap) {
        // An existing entry for the key is kept rather than replaced.
        if (getFromMemory(url) == null) {
            memoryCache.put(url, bitmap);
        }
    }

    // 把Bitmap放入磁盘
    private void saveToDisk(String url, Bitmap bitmap, String mimeType) {
        diskCache.saveBitmap(bitmap, url, mimeType);
    }

    // 从内存加载
    private Bitmap getFromMemory(String url) {
        return memoryCache.get(url);
    }

    // 从内存中移除
    private void removeFromMemory(String url) {
        if (getFromMemory(url) != null) {
            memoryCache.remove(url);
        }
    }

    // 从磁盘加载
    private Bitmap getFromDisk(String url) {
        return diskCache.loadBitmap(url);
    }

    public static ImageManager getInstance() {
        // Created on the first call; later calls return the same instance and its caches.
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * This can be called on the main thread. A file cached under the image directory is decoded
     * synchronously; otherwise the memory cache is tried, and only then is a background task
     * started. Any exception is logged and reported as onFailed.
     */
    public void display(final String url, final ImageView view, int width, int height, DownloadListener2 callback) {
        try{
            // An empty or null URL reports onFailed at once, on the calling thread.
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onFailed();
                }
                return;
            }
            // A file found here is decoded and scaled on the calling thread and is not added to
            // the memory cache, so each call for such a URL reads the file again.
            if (isCached(url)) {
                Bitmap bitmap = BitmapFactory.decodeFile(getInstance().getCachePath(url));
                if (bitmap == null) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return;
                }
                bitmap = scaleBitmap(bitmap,width,height);
                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onLoaded(System.currentTimeMillis());
                }
                return;
            }
            // The same MD5 serves as memory-cache key, disk-cache key and image-directory file
            // name.
            final String cacheKey = Md5Utils.md5OrNull(url);
            Bitmap bitmap = getFromMemory(cacheKey);
            if (bitmap != null) {
                final Bitmap scaledBitmap = scaleBitmap(bitmap,width,height);
                Logger.logInfo(TAG, "load from memCache");
                view.setImageBitmap(scaledBitmap);
                if (callback != null) {
                    callback.onLoaded(System.currentTimeMillis());
                }
            } else {
                // On a miss, the view, key and target size go to a task on the IO runner; the
                // result arrives later through deliverBitmap.
                Tasks.getIoRunner().execute(new ImageLoadTask(view, url, cacheKey, instance, width, height, callback));
            }
        }catch (Exception e){
            // Any exception, including one thrown by the callback's own onLoaded, ends here and
            // also triggers onFailed.
            CrashPlugin.getInstance().logHandledThrowable(e);
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    // 把bitmap缩放成指定大小，宽或高为0时不缩放
    private Bitmap scaleBitmap(Bitmap bitmap,int width,int height) {

        // Zero in either dimension skips scaling and returns the same bitmap object.
        if (width == 0 || height == 0) {
            return bitmap;
        }
        int newWidth = width;
        int newHeight = height;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so aspect ratio is not kept: 200x100 to 100x100 gives
        // factors 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    public void display(String url, ImageView view, DownloadListener2 callback) {
        // Zero sizes mean the bitmap is shown at its decoded size.
        display(url,view,0,0, callback);
    }

    /**
     * Files older than one hour (3,600,000 ms) are removed first. The directory is then listed
     * again, and only the 20 newest files are kept; the older ones are deleted.
     */
    public void clearExpiredCache() {
        // The same directory that isCached and getCachePath look in.
        File rootDir = StorageUtils.getImageCacheDir(AdManager.getInstance().getApplication().getApplicationContext());
        List<File> files = listFilesByTime(rootDir);
        // A missing directory yields an empty list, so the age loop simply does nothing.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // 删除超过一小时的文件
                if (System.currentTimeMillis() > (files.get(i).lastModified() + 3600000L)) {
                    if (files.get(i).delete()) {
                        Logger.logInfo(TAG, files.get(i).getAbsolutePath() + " deleted");
                    }
                }
            }
        }
        // Listed again so the count below sees only files that survived the age pass.
        List<File> remainingFiles = listFilesByTime(rootDir);
        if (remainingFiles.size() > 20) {
            // With 25 files left, i runs from 4 down to 0, deleting the five oldest.
            for (int i = remainingFiles.size() - 21; i >= 0; i--) {
                remainingFiles.get(i).delete();
            }
        }
    }

    /**
     * Sorted ascending by lastModified, oldest first; when listFiles returns null, as for a
     * missing directory, an empty list is returned. Arrays.asList gives a fixed-size list backed
     * by the array, so sorting works but adding or removing does not.
     */
    public static List<File> listFilesByTime(File parentDir) {
        List<File> files = new LinkedList<>();
        File[] arrs = parentDir.listFiles();
        if (arrs != null) {
            files = Arrays.asList(arrs);
            final ModifiedTimeComparator comparator = new ModifiedTimeComparator();
            Collections.sort(files, comparator);
        }
        return files;
    }

    public String getCachePath(String url) {
        // Builds the image cache directory path plus the URL's MD5; isCached checks exactly this
        // path.
        String md5 = Md5Utils.md5OrNull(url);
        String imageDir = StorageUtils.getImageCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
        File file = new File(imageDir, md5);
        return file.getAbsolutePath();
    }

    public boolean isCached(String url) {
        String md5 = Md5Utils.md5OrNull(url);
        String imageDir = StorageUtils.getImageCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
        File file = new File(imageDir, md5);
        return file.exists();
    }

    /**
     * 根据url移除内存中的缓存，以保证下次加载的图片一定是同一url的图片
     */
    public void remove(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String cacheKey = Md5Utils.md5OrNull(url);
                // Only the memory entry is dropped; the disk cache and any file in the image
                // directory remain, so a later display can still load them.
                removeFromMemory(cacheKey);
            }
        } catch (Exception e) {
            CrashPlugin.getInstance().logHandledThrowable(e);
        }
    }

    /**
     * Orders files oldest first by lastModified; the private constructor limits creation to
     * ImageManager.
     */
    public static final class ModifiedTimeComparator implements Comparator<File> {
        private ModifiedTimeComparator() {
        }

        @Override
        public int compare(File o1, File o2) {
            return compareLong(o1.lastModified(), o2.lastModified());
        }

        private int compareLong(long x, long y) {
            return (Long.compare(x, y));
        }
    }
}
