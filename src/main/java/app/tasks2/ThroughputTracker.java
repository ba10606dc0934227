/*
 * Keeps byte-count samples for an auto-disconnect policy, starting from a zero-byte sample at
 * startedAt. reset clears the queue and any pending Warning, and schedules the next check one
 * interval ahead; it returns a Cancel only if a warning was pending. computeDelta gives the bytes
 * moved since the oldest sample, but only once the idle window has elapsed.
 */
package app.tasks2;

import app.config.AutoDisconnectPolicy;
import app.dispatch3.ErrorReporter;

import java.util.ArrayDeque;

public final class ThroughputTracker {
    public final AutoDisconnectPolicy config;

    public Sample lastSample;
    public long lastSampleTime;
    public final long deadlineMs;
    public final long startedAt;


    /**
     * The oldest sample sits at the head, and computeDelta reads only the head.
     */
    public final ArrayDeque samples;

    public Warning warning;
    public long baseBytes;
    public boolean closed;
    public boolean warned;

    public final Cancel reset(long now, Long bytes, String reason) {
        boolean hadWarning = this.warning != null;
        this.warning = null;
        this.samples.clear();
        // A sample is queued only when both time and byte count are non-negative. Otherwise the
        // queue stays empty and lastSample becomes a zero-byte point at max(now, 0).
        if (now >= 0 && bytes != null && bytes >= 0) {
            Sample Sample = new Sample(now, bytes);
            this.lastSample = Sample;
            this.samples.add(Sample);
        } else {
            if (now < 0) {
                now = 0;
            }
            this.lastSample = new Sample(now, 0);
        }
        if (now < 0) {
            now = 0;
        }
        long intervalMs = this.config.checkIntervalSeconds * 1000L;
        long nextCheck = Long.MAX_VALUE;
        // Guards against overflow. For example, now 5000 with a 30 s interval gives 35000, while a
        // now close to Long.MAX_VALUE leaves the next check at MAX_VALUE.
        if (now <= Long.MAX_VALUE - intervalMs) {
            nextCheck = now + intervalMs;
        }
        this.lastSampleTime = nextCheck;
        if (hadWarning) {
            return new Cancel(reason);
        }
        return null;
    }

    public final Long computeDelta(long now, long bytes) {
        Sample Sample = (Sample) this.samples.peekFirst();
        if (Sample == null) {
            return null;
        }
        // Example: with a 60 s idle window and the oldest sample at 1000, now 50000 returns null.
        // At now 61000 it returns bytes minus that sample's bytes.
        if (now - Sample.timestamp < this.config.idleWindowSeconds * 1000L) {
            return null;
        }
        return bytes - Sample.bytes;
    }

    public ThroughputTracker(AutoDisconnectPolicy policy, long startedAt) {
        policy.getClass();
        this.config = policy;
        this.startedAt = startedAt;
        this.samples = new ArrayDeque<>();
        Sample Sample = new Sample(startedAt, 0);
        this.lastSample = Sample;
        this.lastSampleTime = startedAt;
        // A disabled policy makes the tracker start out closed.
        this.closed = !policy.enabled;
        // Twice the check interval, but never below 10 s. For example, a 3 s interval gives 10000
        // and a 30 s interval gives 60000.
        this.deadlineMs = Math.max(policy.checkIntervalSeconds * 2000L, 10000L);
        // A negative startedAt is rejected before the initial sample is queued.
        if (!(startedAt >= 0)) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        this.samples.add(Sample);
    }
}
