package app.dispatch2;

import app.billing.EntitlementManager;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.android.gms.internal.ads.k3_2;
import com.vungle.ads.internal.AnalyticsClient;

import io.appmetrica.analytics.impl.t0_2;

import java.util.concurrent.CopyOnWriteArraySet;

/** Runs one of several posted tasks, selected by {@code kind}. */
public final class CleanupRunnable implements Runnable {
  public final int kind;

  public CleanupRunnable(int kind) {
    this.kind = kind;
  }

  /**
   * The argument is ignored. Kind 4 falls to the default branch, so this instance does nothing
   * when run.
   */
  public CleanupRunnable(k3_2 ignored) {
    this.kind = 0x04;
  }

  private void noop() { }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AnalyticsClient.a();
        return;
      case 1:
        int value = AlarmManagerSchedulerBroadcastReceiver.a;
        return;
      case 2:
        t0_2.e();
        return;
      case 3:
        // Iteration runs over a snapshot of the set, so listeners added or removed during the loop
        // do not disturb it.
        for (za.a_2 listener : (CopyOnWriteArraySet<za.a_2>) EntitlementManager.listeners) {
          try {
            listener.invoke();
          } catch (Throwable throwable) {
            // A failing listener does not stop the others.
          }
        }
        return;
      default:
        return;
    }
  }
}
