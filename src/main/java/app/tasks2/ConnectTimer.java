/*
 * Times one connection attempt against a fixed timeout, using an injected millisecond clock. The
 * constructor reads the clock once for startTime; startedAt marks when connecting began and
 * endedAt when the attempt finished. snapshot, deadline, phase and isTimedOut all read these
 * fields while holding the object's lock.
 */
package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import kotlin.jvm.functions.Function0;

public final class ConnectTimer {
    public final long startTime;
    public Long endedAt;

    public final Function0<Long> clock;
    public Long startedAt;
    public int attempts;


    public final synchronized Durations snapshot() {
        Long ended = this.endedAt;
        // Once endedAt is set the durations freeze at that time; otherwise they run up to the
        // current clock reading.
        Long now = ended != null ? ended : this.clock.invoke();

        Long started = this.startedAt;
        // Preparation runs from startTime to startedAt, or to now if connecting has not begun. It
        // is clamped to zero if the clock reading is below startTime.
        long prepareMs = (started != null ? started : now).longValue() - this.startTime;
        if (prepareMs < 0) {
            prepareMs = 0;
        }
        Long connectMs = null;
        // connectMs stays null until startedAt is set. For example, startedAt 1000 and now 1750
        // give 750.
        if (started != null) {
            long elapsed = now.longValue() - started.longValue();
            connectMs = Long.valueOf(elapsed >= 0 ? elapsed : 0L);
        }
        return new Durations(prepareMs, connectMs);
    }

    public final synchronized long deadline() {
        long deadlineMs;
        if (this.endedAt != null) {
            // An ended timer reports 0. isTimedOut checks endedAt first, so this value does not
            // make it time out.
            deadlineMs = 0;
        } else {
            Number startedAt = this.startedAt;
            if (startedAt == null) {
                startedAt = this.startTime;
            }
            // The deadline counts from startedAt when that is set, so the timeout window starts
            // again once connecting begins.
            deadlineMs = startedAt.longValue() + ZeroPingVpnService.CONNECT_TIMEOUT_MS;
        }
        return deadlineMs;
    }

    public final synchronized String phase() {
        return this.startedAt == null ? "preparing" : "connecting";
    }

    public final synchronized boolean isTimedOut() {
        boolean timedOut;
        if (this.endedAt == null && this.clock.invoke() >= deadline()) {
            timedOut = true;
        } else {
            timedOut = false;
        }
        return timedOut;
    }

    public ConnectTimer(Function0<Long> clock) {
        this.clock = clock;
        this.startTime = clock.invoke();
    }

}
