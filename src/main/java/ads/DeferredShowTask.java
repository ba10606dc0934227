/*
 * Defers the end of an active show: when invoked, it passes the stored impression state, reason
 * and force flag to the controller's onActiveShowFinished and returns Unit.
 */
package ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredShowTask implements Function0 {

    public final InterstitialController manager;

    public final ImpressionState state;

    public final String reason;

    public final boolean force;

    public DeferredShowTask(InterstitialController manager, ImpressionState state, String reason, boolean force) {
        this.manager = manager;
        this.state = state;
        this.reason = reason;
        this.force = force;
    }

    /**
     * The task keeps no state of its own, so each invocation calls the controller again.
     */
    @Override
    public final Object invoke() {
        String reason = this.reason;
        boolean force = this.force;
        manager.onActiveShowFinished(state, reason, force);
        return Unit.INSTANCE;
    }
}
