/*
 * Contract for a logger that exposes its state flags, identity and context values such as user,
 * app, session, channel, region and device, plus error, info and warning methods that take a
 * category and a message with an optional throwable.
 */
package com.valdanor.log;

import androidx.annotation.NonNull;

import java.util.Map;

public interface Logger {

    boolean isEnabled();

    boolean isOnline();

    boolean isReleased();

    boolean isDebug();

    /**
     * Only the name, the app id and the channel are annotated non-null; the other getters make no
     * such promise.
     */
    @NonNull
    String getName();

    String getUserId();

    @NonNull
    String getAppId();

    long getTimestamp();

    String getVersion();

    String getSessionId();

    String getTag();

    @NonNull
    String getChannel();

    String getProcess();

    Map<String, String> getExtras();

    String getRegion();

    String getDeviceId();

    void error(String category, String message);

    void error(String category, String message, Throwable e);

    void info(String category, String message);

    void info(String category, String message, Throwable e);

    void warn(String category, String message);

    void warn(String category, String message, Throwable e);
}
