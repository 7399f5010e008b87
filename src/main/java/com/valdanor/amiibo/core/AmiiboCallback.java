/*
 * Generic two-outcome callback that receives either a typed result on success or an exception on
 * failure.
 */
package com.valdanor.amiibo.core;

public interface AmiiboCallback<T> {
    void onSuccess(T result);
    void onFailure(Exception error);
}
