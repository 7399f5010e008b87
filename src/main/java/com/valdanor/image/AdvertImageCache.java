/*
 * Stores and reads back bitmaps as files in a pddAdvert folder under the app's internal files
 * directory, through one shared instance. initCacheDir must run first, because saveBitmap and
 * loadBitmap both build their paths by appending the file name to cacheDir. Writes are handed to
 * the IO runner from Tasks and return at once, while reads decode on the caller's thread. Failures
 * in either path are passed to CrashPlugin and are not thrown.
 */
package com.valdanor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdanor.executor.Tasks;
import com.valdanor.plugin.CrashPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AdvertImageCache {
    private static AdvertImageCache instance;
    /**
     * Ends in a slash once initialised, so file names are appended to it without a separator.
     */
    private String cacheDir = "";


    private AdvertImageCache() {
    }

    public static AdvertImageCache getInstance() {
        if (instance == null) {
            instance = new AdvertImageCache();
        }
        return instance;
    }

    public void initCacheDir(Context context) {
        cacheDir = context.getFilesDir().getAbsolutePath() + "/pddAdvert/";
    }

    public void saveBitmap(final Bitmap bitmap, final String fileName, final String mimeType) {
        File dir = new File(cacheDir);
        // The folder is created on the caller's thread before the write is queued, and mkdir makes
        // only this last folder, so the files directory must already exist.
        if (!dir.exists()) dir.mkdir();

        Tasks.getIoRunner().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap.CompressFormat format = null;
                switch (mimeType) {
                    case "image/jpeg":
                        format = Bitmap.CompressFormat.JPEG;
                        // falls through: JPEG images are stored as PNG as well
                    case "image/png":
                        format = Bitmap.CompressFormat.PNG;
                        break;
                }
                // Any mime type other than the two cases leaves format null, so nothing is written
                // for it.
                if (format == null) return;

                FileOutputStream fos = null;
                try {
                    File file = new File(cacheDir + fileName);
                    fos = new FileOutputStream(file);

                    // The file is opened before this check, so a null bitmap still leaves an empty
                    // file under that name.
                    if (bitmap != null) {
                        bitmap.compress(format, 100, fos);
                        fos.flush();
                    }

                } catch (Exception e) {
                    CrashPlugin.getInstance().logHandledThrowable(e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e2) {
                            CrashPlugin.getInstance().logHandledThrowable(e2);
                            e2.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public Bitmap loadBitmap(String fileName) {
        File file = new File(cacheDir + fileName);
        // Null comes back for a missing file and also when decoding fails, since decodeStream
        // returns null for data it cannot read.
        if (!file.exists()) return null;

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            CrashPlugin.getInstance().logHandledThrowable(e);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e2) {
                CrashPlugin.getInstance().logHandledThrowable(e2);
                e2.printStackTrace();
            }
        }
        return null;
    }
}
