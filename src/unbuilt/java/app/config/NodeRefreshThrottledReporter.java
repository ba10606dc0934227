package app.config;

import app.analytics.AnalyticsTracker;

/**
 * Deferred action that logs a node_refresh_throttled event.
 */
public final class NodeRefreshThrottledReporter implements bb.a_2 {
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
        // Numbers are sent as decimal strings, so waitMinutes 15 becomes "15".
        AnalyticsTracker.INSTANCE.logEvent("node_refresh_throttled", oa.z_2.D(new na.g_2[]{
                new na.g_2("trigger", trigger),
                new na.g_2("next_refresh_time", String.valueOf(nextRefreshTimeMs)),
                new na.g_2("wait_minutes", String.valueOf(waitMinutes))}));
        return na.v_2.a;
    }
}
