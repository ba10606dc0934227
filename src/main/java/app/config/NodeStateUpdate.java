/*
 * Map-update function that builds a brand-new node state from the new time, ping, status and
 * identity, ignoring whatever state came before.
 */
package app.config;

import kotlin.jvm.functions.Function1;

public final class NodeStateUpdate implements Function1 {

    public final String status;
    public final long lastCheckedAt;
    public final long pingMs;
    public final String probeIdentity;

    public NodeStateUpdate(long lastCheckedAt, long pingMs, String status, String probeIdentity) {
        this.status = status;
        this.lastCheckedAt = lastCheckedAt;
        this.pingMs = pingMs;
        this.probeIdentity = probeIdentity;
    }

    @Override
    public Object invoke(Object obj) {
        NodePoolNodeState previous = (NodePoolNodeState) obj;
        // Negative pings are clamped to zero, e.g. -1 becomes 0, which isFresh then treats as a
        // failed ping using the failure window.
        long normalizedPingMs = pingMs >= 0L ? pingMs : 0L;

        return new NodePoolNodeState(
                0,
                lastCheckedAt,
                normalizedPingMs,
                status,
                probeIdentity
        );
    }
}
