/*
 * Wraps the previous default uncaught-exception handler. Each crash goes to CrashProcessor along
 * with the listener set and is then forwarded to the wrapped handler. After the first crash, a
 * later OutOfMemoryError is only logged; it is neither reported nor forwarded.
 */
package com.valdanor.plugin;

import com.valdanor.crash.CrashProcessor;
import com.valdanor.callback.CrashListener;
import com.valdanor.core.PapmLog;

import java.util.Set;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Set<CrashListener> listeners;
    private volatile boolean hasCrashed = false;

    public CrashExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler, Set<CrashListener> listeners) {
        this.defaultHandler = defaultHandler;
        this.listeners = listeners;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // hasCrashed is volatile, so a crash on another thread sees the flag set by an earlier
        // one.
        if (hasCrashed && ex instanceof OutOfMemoryError) {
            PapmLog.error("Papm.ExceptionHandler", "uncaughtException happen but oom crashed before, return.", ex);
            return;
        }
        hasCrashed = true;
        CrashProcessor.onJvmCrashHappened(thread, ex, listeners);
        defaultHandler.uncaughtException(thread, ex);
    }
}
