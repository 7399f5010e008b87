/*
 * Fetches images and other files by HTTP GET, with 5-second connect and read timeouts, and either
 * decodes them in memory or copies them into cache folders from StorageUtils. downloadBitmap
 * returns a DecodedImage directly, while the file-copying paths report through DownloadCallback.
 * In those paths a file that is already present counts as cached and is not fetched again, and a
 * failed copy deletes its partial file before onError. UrlDownloadTask names files after the URL's
 * last path segment in the video cache folder, while downloadImage and downloadImages name them
 * with Md5Utils.md5OrNull in the image cache folder and run on the calling thread.
 */
package com.valdanor.image;

import androidx.annotation.NonNull;

import com.valdanor.animation.Logger;
import com.valdanor.animation.Md5Utils;
import com.valdanor.ad.AdManager;
import com.valdanor.plugin.CrashPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ImageDownloader {

    /**
     * Decoding happens inside the DecodedImage constructor, so the whole body is read before
     * disconnect runs. Any exception, including the IOException that getInputStream throws for an
     * error status, is logged and becomes null. A reply that downloads but does not decode still
     * yields a DecodedImage whose bitmap is null.
     */
    public static DecodedImage downloadBitmap(String address) {
        int DEFAULT_READ_TIME_OUT = 5 * 1000;
        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(DEFAULT_READ_TIME_OUT);
            connection.setReadTimeout(DEFAULT_READ_TIME_OUT);
            connection.setRequestMethod("GET");
            InputStream is = connection.getInputStream();
            DecodedImage decodedImage = new DecodedImage(is);
            connection.disconnect();
            return decodedImage;
        } catch (Exception e) {
            CrashPlugin.getInstance().logHandledThrowable(e);
        }
        return null;
    }

    /**
     * onComplete marks the end of a download or of a batch, and onError carries the exception that
     * stopped a single transfer.
     */
    public interface DownloadCallback {

        void onComplete();

        void onError(@NonNull Exception e);

    }

    /**
     * When run, copies one URL into the video cache folder, and skips the request when a file of
     * the same name already exists.
     */
    public static class UrlDownloadTask implements Runnable {
        private final String url;
        private final ImageDownloader.DownloadCallback callback;

        public UrlDownloadTask(String url, ImageDownloader.DownloadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            String localFileName = url.substring(url.lastIndexOf("/") + 1);
            String saveDirPath = StorageUtils.getVideoCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
            // Existence alone counts as cached; a failed transfer deletes its partial file.
            if (fileExists(saveDirPath, localFileName)) {
                Logger.logInfo("ULINK.DownloadUtil", "file has already cached");
                callback.onComplete();
                return;
            }
            File saveDir = new File(saveDirPath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int connectionTimeout = 5 * 1000;
                connection.setConnectTimeout(connectionTimeout);
                connection.setReadTimeout(connectionTimeout);
                connection.setRequestMethod("GET");
                input = connection.getInputStream();
                output = new FileOutputStream(saveDirPath + "/" + localFileName);
                byte[] buffer = new byte[8192];
                int reads;
                // Copies in 8192-byte chunks until read returns -1 for end of stream, and writes
                // only the bytes actually read each time.
                while ((reads = input.read(buffer)) != -1) {
                    output.write(buffer, 0, reads);
                }
                output.flush();
                Logger.logInfo("ULINK.DownloadUtil", "file has cache success");
                // onComplete fires after flush but before the finally block closes either stream.
                callback.onComplete();
            } catch (Exception e) {
                // The partial file is deleted before onError so that the existence check on a
                // later run does not take it for a finished download. Output is still open at this
                // point and is closed only in finally.
                new File(saveDirPath, localFileName).delete();
                callback.onError(e);
                CrashPlugin.getInstance().logHandledThrowable(e);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static boolean fileExists(String localUrl, String localFileName) {
            File file = new File(localUrl, localFileName);
            return file.exists();
        }
    }

    /**
     * The task runs synchronously through myTask.run(), so the network copy happens on the
     * caller's thread and the callback fires before this method returns.
     */
    public static void downloadImage(final String url, final ImageDownloader.DownloadCallback callback) {
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                // The cache name comes from Md5Utils.md5OrNull(url), not from the URL's path as in
                // UrlDownloadTask, and the file lives in the image cache folder rather than the
                // video one.
                String localFileName = Md5Utils.md5OrNull(url);
                String saveDirPath = StorageUtils.getImageCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
                File saveDir = new File(saveDirPath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                // Once a call reaches this check, exactly one callback fires: onComplete from the
                // cached branch or from a successful downloadFile, or onError from a failed one.
                if (!fileExists(saveDirPath, localFileName)) {
                    downloadFile(url, saveDirPath + "/" + localFileName, callback);
                } else {
                    Logger.logInfo("ULINK.DownloadUtil", "Image file has already cached");
                    callback.onComplete();
                }
            }

            private void downloadFile(String url, String localFilePath, ImageDownloader.DownloadCallback callback) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int connectionTimeout = 5 * 1000;
                    connection.setConnectTimeout(connectionTimeout);
                    connection.setReadTimeout(connectionTimeout);
                    connection.setRequestMethod("GET");
                    input = connection.getInputStream();
                    output = new FileOutputStream(localFilePath);
                    byte[] buffer = new byte[8192];
                    int reads;
                    while ((reads = input.read(buffer)) != -1) {
                        output.write(buffer, 0, reads);
                    }
                    output.flush();
                    Logger.logInfo("ULINK.DownloadUtil", "Image file has cache success");
                    callback.onComplete();
                } catch (Exception e) {
                    // Removing the partial file stops a later call from treating it as cached and
                    // skipping the download.
                    new File(localFilePath).delete();
                    callback.onError(e);
                    CrashPlugin.getInstance().logHandledThrowable(e);
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private boolean fileExists(String localUrl, String localFileName) {
                File file = new File(localUrl, localFileName);
                return file.exists();
            }
        };
        myTask.run();
    }

    /**
     * Copies each URL in order on the caller's thread, then calls onComplete exactly once at the
     * end, whether or not any copy failed and even for an empty list. With three URLs where the
     * second fails, the callback sees onError once and then onComplete.
     */
    public static void downloadImages(final List<String> urlList, final ImageDownloader.DownloadCallback callback) {
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                for (String url : urlList) {
                    String localFileName = Md5Utils.md5OrNull(url);
                    String saveDirPath = StorageUtils.getImageCacheDir(AdManager.getInstance().getApplication().getApplicationContext()).getAbsolutePath();
                    File saveDir = new File(saveDirPath);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    if (!fileExists(saveDirPath, localFileName)) {
                        downloadFile(url, saveDirPath + "/" + localFileName, callback);
                    } else {
                        // Unlike downloadImage, a cached entry sends no callback here, and the
                        // single onComplete after the loop covers it.
                        Logger.logInfo("ULINK.DownloadUtil", "Image file has already cached");
                    }
                }
                callback.onComplete();
            }

            private void downloadFile(String url, String localFilePath, ImageDownloader.DownloadCallback callback) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int connectionTimeout = 5 * 1000;
                    connection.setConnectTimeout(connectionTimeout);
                    connection.setReadTimeout(connectionTimeout);
                    connection.setRequestMethod("GET");
                    input = connection.getInputStream();
                    output = new FileOutputStream(localFilePath);
                    byte[] buffer = new byte[8192];
                    int reads;
                    while ((reads = input.read(buffer)) != -1) {
                        output.write(buffer, 0, reads);
                    }
                    output.flush();
                    // There is no onComplete here, so a successful copy is reported only through
                    // the final onComplete of the batch.
                    Logger.logInfo("ULINK.DownloadUtil", "Image file has cache success");
                } catch (Exception e) {
                    new File(localFilePath).delete();
                    // A failure reports onError and the loop moves on to the next URL, because the
                    // exception is caught inside downloadFile.
                    callback.onError(e);
                    CrashPlugin.getInstance().logHandledThrowable(e);
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private boolean fileExists(String localUrl, String localFileName) {
                File file = new File(localUrl, localFileName);
                return file.exists();
            }
        };
        myTask.run();
    }
}
