/*
 * Wraps the supplier chosen by IdSupplierFactory for the device and offers both an asynchronous
 * start and a short blocking read of the oaid. The single instance is made when Holder is first
 * loaded, and that moment is kept as startTime. getOaidSync waits briefly for the supplier only in
 * the first 5000 ms after it, and later returns whatever the supplier holds at once.
 */
package com.valdanor.identifier;

import android.content.Context;
import android.os.SystemClock;

import com.valdanor.animation.Logger;
import com.valdanor.supplier.BaseIdSupplier;
import com.valdanor.supplier.IdCallback;
import com.valdanor.supplier.IdSupplierFactory;

public class OaidProvider {
    private String tag;
    private BaseIdSupplier supplier;
    private long startTime;

    private OaidProvider() {
        this.tag = "Identifier";
        this.startTime = SystemClock.elapsedRealtime();
        // May be null, in which case init does nothing and getOaidSync returns null.
        this.supplier = IdSupplierFactory.createSupplier();
    }

    public static OaidProvider getInstance() {
        return Holder.getInstance();
    }

    /**
     * initialize supplier with app context.
     */
    public void init(Context context, IdCallback idCallback) {
        if (supplier != null) {
            Logger.logDebug(tag, "init supplier");
            supplier.init(context, idCallback);
        }
    }

    public String getOaidSync() {
        Logger.logDebug(tag, "get oaid sync");
        if (supplier == null) {
            return null;
        }
        String oaid = supplier.getOaid();
        // Waiting is only worth it early, while the supplier may still be answering the request
        // started by init.
        if (oaid == null && (SystemClock.elapsedRealtime() - startTime) <= 5000) {
            // A 100 ms budget in 50 ms steps gives at most two sleeps: 100 to 50, then 50 to 0,
            // after which the loop ends.
            long waitTime = 100;
            while (waitTime > 0 && !supplier.isReady()) {
                try {
                    // The budget is reduced before sleeping, so an interrupted sleep still uses up
                    // a step and the loop ends; the interrupt is kept for the caller.
                    waitTime -= 50;
                    Thread.sleep(50);
                    oaid = supplier.getOaid();
                    if (oaid != null) {
                        return oaid;
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Throwable th) {
                    // ignore.
                }
            }
            // One last read after the budget is spent or the supplier reports ready.
            oaid = supplier.getOaid();
        }
        return oaid;
    }

    public static class Holder {
        /**
         * Built by the class loader on first access, so the constructor runs once without explicit
         * locking.
         */
        private static final OaidProvider INSTANCE = new OaidProvider();

        public static OaidProvider getInstance() {
            return INSTANCE;
        }
    }
}
