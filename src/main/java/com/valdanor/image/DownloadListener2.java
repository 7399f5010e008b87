package com.valdanor.image;

/**
 * Progress is reported as cumulative bytes, not a fraction; onFinish carries no result.
 */
public interface DownloadListener2 {

    void onProgress(long downloadedSize);

    void onFinish();

}
