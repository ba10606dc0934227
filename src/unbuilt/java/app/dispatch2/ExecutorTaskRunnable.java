/*
 * Calls one of four static methods on the held executor, chosen by kind: 0 goes to
 * AnalyticsClient.a, 1 to j_2.c, 2 to j_2.a, and every other value, including negatives, goes to
 * j_2.b.
 */
package app.dispatch2;

import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.executor.j_2;

/** Runs one of several executor calls, selected by {@code kind}. */
public final class ExecutorTaskRunnable implements Runnable {
  public final int kind;
  public final j_2 executor;

  public ExecutorTaskRunnable(j_2 executor, int kind) {
    this.kind = kind;
    this.executor = executor;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AnalyticsClient.a(executor);
        return;
      case 1:
        j_2.c(executor);
        return;
      case 2:
        j_2.a(executor);
        return;
      default:
        j_2.b(executor);
        return;
    }
  }
}
