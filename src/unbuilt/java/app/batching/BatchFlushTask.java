/*
 * Runnable that calls one of two static methods on a DeferredBatchExecutor, chosen by mode: 0
 * selects c, and any other value selects d.
 */
package app.batching;

import io.appmetrica.analytics.coreutils.internal.buffering.DeferredBatchExecutor;

public final class BatchFlushTask implements Runnable {
    public final int mode;
    public final DeferredBatchExecutor executor;

    public BatchFlushTask(DeferredBatchExecutor executor, int mode) {
        this.mode = mode;
        this.executor = executor;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DeferredBatchExecutor.c(executor);
                return;
            default:
                DeferredBatchExecutor.d(executor);
                return;
        }
    }
}
