/*
 * Logging entry points with empty bodies, so every call is dropped.
 */
package com.valdanor.animation;

public class Logger {
  public static void logDebug(String tag, String msg) {
  }

  public static void logError(String tag, String msg) {
  }

  public static void logInfo(String tag, String msg) {
  }
}
