/*
 * Lazily creates one background-priority HandlerThread and exposes a Handler bound to its looper,
 * so posted Runnables run in order on that single thread.
 */
package com.valdanor.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.ConcurrentHashMap;

public class BackgroundWorker {
    private final ConcurrentHashMap<Long, Long> mTaskDelayMap = new ConcurrentHashMap<>();
    private final HandlerThread workThread;
    private final Handler handler;

    private BackgroundWorker() {
        workThread = new HandlerThread("Papm.WorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which waits until the thread's looper is
        // prepared.
        workThread.start();

        handler = new Handler(workThread.getLooper());
        final ConcurrentHashMap<Long, Runnable> mDelayMap = new ConcurrentHashMap<>();
    }

    private static volatile BackgroundWorker instance;

    /**
     * The volatile field plus the second null check inside the lock ensure that only one worker
     * thread is created.
     */
    public static BackgroundWorker getInstance() {
        if (instance == null) {
            synchronized (BackgroundWorker.class) {
                if (instance == null) {
                    instance = new BackgroundWorker();
                }
            }
        }
        return instance;
    }

    public synchronized Handler getHandler() {
        return handler;
    }
}
