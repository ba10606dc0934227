/*
 * Holds one j_2 instance and, when run, passes it to one of four static methods chosen by the
 * opcode given at construction.
 */
package app.dispatch2;

import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.executor.j_2;

public final class ExecutorRunnable implements Runnable {
    public final int opcode;
    public final j_2 executor;

    public ExecutorRunnable(j_2 executor, int opcode) {
        this.opcode = opcode;
        this.executor = executor;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                AnalyticsClient.a(this.executor);
                return;
            case 1:
                j_2.c(this.executor);
                return;
            case 2:
                j_2.a(this.executor);
                return;
            // Every opcode other than 0, 1 or 2 reaches j_2.b; the value is not range-checked.
            default:
                j_2.b(this.executor);
                return;
        }
    }
}
