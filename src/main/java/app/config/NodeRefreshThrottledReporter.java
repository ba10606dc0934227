/*
 * Deferred analytics call that logs a node_refresh_throttled event with the trigger, the next
 * refresh time and the wait in minutes.
 */
package app.config;

import kotlin.jvm.functions.Function0;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.Unit;

import app.analytics.AnalyticsTracker;

public final class NodeRefreshThrottledReporter implements Function0 {
    public final String trigger;
    public final long nextRefreshTimeMs;
    public final long waitMinutes;

    public NodeRefreshThrottledReporter(String trigger, long nextRefreshTimeMs, long waitMinutes) {
        this.trigger = trigger;
        this.nextRefreshTimeMs = nextRefreshTimeMs;
        this.waitMinutes = waitMinutes;
    }

    @Override
    public Object invoke() {
        // Numbers are sent as strings via String.valueOf, and each invoke logs a new event.
        AnalyticsTracker.INSTANCE.logEvent("node_refresh_throttled", MapsKt.mapOf(new Pair[]{
                new Pair("trigger", trigger),
                new Pair("next_refresh_time", String.valueOf(nextRefreshTimeMs)),
                new Pair("wait_minutes", String.valueOf(waitMinutes))}));
        // Returns Unit so it fits a Kotlin callback with no result.
        return Unit.INSTANCE;
    }
}
