/*
 * Wraps one submitEvents call as a Runnable, holding the owner and the telemetry session to pass.
 */
package app.tasks;

import app.logging.LogEventSubmitter;

import app.telemetry.TelemetrySession;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final LogEventSubmitter owner;
    public final TelemetrySession payload;

    public DispatchRunnable(LogEventSubmitter owner, TelemetrySession payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every kind, 0 included, makes the same call with the stored payload.
        switch (kind) {
            case 0:
                owner.submitEvents(payload);
                return;
            default:
                owner.submitEvents(payload);
        }
    }
}
