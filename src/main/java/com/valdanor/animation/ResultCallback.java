/*
 * One-method callback that reports whether an asynchronous operation succeeded.
 */
package com.valdanor.animation;

public interface ResultCallback {
  void onResult(boolean isSuccess);
}
