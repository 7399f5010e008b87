package com.valdanor.image;

/**
 * onLoaded carries the time the image was shown, in epoch ms; onFailed carries no result.
 */
public interface DownloadListener2 {

    void onLoaded(long loadedAt);

    void onFailed();

}
