/*
 * A cancellation scope for one probe attempt, bounded by an optional deadline. Callers register
 * cleanup callbacks; cancelAll marks the scope cancelled once and runs every pending cleanup
 * outside the lock. ensureActive and register call cancelAll themselves when they find the scope
 * cancelled or past its deadline. runIfBeforeDeadline runs an action while holding the lock, so
 * the action cannot overlap the state change in cancelAll. clock and deadlineProvider must both
 * return Numbers.
 */
package app.config;

import app.dispatch3.ServiceFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ProbeScope {
    public final Function0 deadlineProvider;
    public final Function0 clock;
    public final Object lock = new Object();
    /**
     * Maps each registration token to its cleanup, in insertion order. The token is the one handed
     * back inside the ProbeConsumerLease.
     */
    public final LinkedHashMap<Object, Function0> pending = new LinkedHashMap<>();
    /**
     * Guarded by lock. Once true it never goes back to false in this class.
     */
    public boolean cancelled;

    // Mask value 2 in defaults leaves out the deadline, mask value 4 falls back to the default clock.
    public ProbeScope() {
        this(null, null, 6);
    }

    public ProbeScope(Function0 deadlineProvider, Function0 clock, int defaults) {
        // Bit 4 replaces the given clock with a ServiceFactory(18) instance; bit 2 drops the
        // deadline provider, so deadline() returns Long.MAX_VALUE.
        Function0 clockSource = (defaults & 4) != 0 ? new ServiceFactory(18) : clock;
        this.deadlineProvider = (defaults & 2) != 0 ? null : deadlineProvider;
        this.clock = clockSource;
    }

    public void cancelAll() {
        List<Function0> cleanups;
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            // Copies and clears the map under the lock. The cleanups then run without holding it,
            // and a second cancelAll returns early with nothing to run.
            cleanups = CollectionsKt.toList(pending.values());
            pending.clear();
        }
        for (Function0 cleanup : cleanups) {
            // Throws NullPointerException for a null cleanup.
            cleanup.getClass();
            try {
                cleanup.invoke();
            } catch (Throwable ignored) {
                // A failing cleanup must not stop the remaining ones.
            }
        }
    }

    public boolean runIfBeforeDeadline(Function0 action) {
        synchronized (lock) {
            // A clock equal to the deadline counts as expired: with a deadline of 1000 and a clock
            // of 1000, the action does not run and false is returned.
            if (cancelled || ((Number) clock.invoke()).longValue() >= deadline()) {
                return false;
            }
            action.invoke();
            return true;
        }
    }

    public long deadline() {
        Function0 deadlineProvider = this.deadlineProvider;
        return deadlineProvider != null ? ((Number) deadlineProvider.invoke()).longValue() : Long.MAX_VALUE;
    }

    public void ensureActive() {
        boolean active;
        synchronized (lock) {
            // Reads cancelled and the clock under the lock; the checks that follow run outside it.
            active = !cancelled && ((Number) clock.invoke()).longValue() < deadline();
        }
        if (!active) {
            // Cancels before throwing, so registered cleanups run even though the caller gets a
            // CancellationException.
            cancelAll();
        }
        if (!active) {
            throw new CancellationException("Probe attempt cancelled or expired");
        }
    }

    public ProbeConsumerLease register(Function0 cleanup) {
        Object token = new Object();
        boolean alreadyInactive;
        synchronized (lock) {
            alreadyInactive = cancelled || ((Number) clock.invoke()).longValue() >= deadline();
            if (!alreadyInactive) {
                pending.put(token, cleanup);
            }
        }
        // Registering after cancellation or expiry is not stored. The cleanup runs straight away,
        // and a lease is still returned.
        if (alreadyInactive) {
            cancelAll();
            cleanup.invoke();
        }
        return new ProbeConsumerLease(this, token);
    }

}
