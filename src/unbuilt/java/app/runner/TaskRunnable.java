/*
 * Passes the stored payload to the target's handle method when run. Both branches make the same
 * call, so the value of kind never changes what happens.
 */
package app.runner;

import app.action.ActionTarget;
import app.payload.Payload;

/** Hands the payload to the target when run. */
public final class TaskRunnable implements Runnable {
  public final int kind;
  public final ActionTarget target;
  public final Payload argument;

  public TaskRunnable(ActionTarget action, Payload payload, int kind) {
    this.kind = kind;
    this.target = action;
    this.argument = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        target.handle(argument);
        return;
      default:
        target.handle(argument);
        return;
    }
  }
}
