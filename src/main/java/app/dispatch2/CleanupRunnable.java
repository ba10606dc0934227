package app.dispatch2;

import app.billing.EntitlementManager;

import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several posted tasks, selected by {@code kind}. */
public final class CleanupRunnable implements Runnable {
  public final int kind;

  public CleanupRunnable(int kind) {
    this.kind = kind;
  }

  private void noop() { }

  @Override
  public final void run() {
    switch (kind) {
      case 3:
        // Iteration runs over a snapshot of the set, so listeners added or removed during the loop
        // do not disturb it.
        for (Function0<Unit> listener : (CopyOnWriteArraySet<Function0<Unit>>) EntitlementManager.listeners) {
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
