/*
 * Callback that reports either completion or an error with a numeric code and a message.
 */
package com.valdanor.log;

public interface LoadCallback {

    void onComplete();

    void onError(int errorCode, String message);
}
