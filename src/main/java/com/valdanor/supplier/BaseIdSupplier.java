package com.valdanor.supplier;

import android.content.Context;

import com.valdanor.executor.Tasks;

/**
 * ready is volatile because the IO thread writes it and callers poll it from other threads; the
 * oaid field is not volatile.
 */
public abstract class BaseIdSupplier {
    public volatile boolean ready;
    public String oaid;
    public Context context;

    /**
     * set the context and request the oaid asynchronously.
     */
    public void init(Context context, final IdCallback callback) {
        this.context = context;

        runAsync(new Runnable() {
            @Override
            public void run() {
                requestOaid(callback);
            }
        });
    }

    public abstract void requestOaid(IdCallback callback);

    /**
     * does async task.
     *
     * @param runnable do your async work in run method.
     */
    public void runAsync(Runnable runnable) {
        Tasks.getIoRunner().execute(runnable);
    }

    /**
     * get the ready state of sdk.should be called after init.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * get the unique identifier.
     *
     * @return oaid string.null if can not get.
     */
    public abstract String getOaid();
}
