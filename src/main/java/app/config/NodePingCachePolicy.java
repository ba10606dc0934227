/*
 * Three node ping timings in milliseconds, how long a success is cached, how long a failure is
 * cached and the refresh interval, with value equality; RemoteSystemConfig.toPingCachePolicy
 * builds it from its own ping fields.
 */
package app.config;

public final class NodePingCachePolicy {
    public final long successCacheMs;

    public final long failureCacheMs;

    public final long refreshIntervalMs;

    /**
     * Values are stored unchecked, so zero or negative durations pass through.
     */
    public NodePingCachePolicy(
            long successCacheMs,
            long failureCacheMs,
            long refreshIntervalMs
    ) {
        this.successCacheMs = successCacheMs;
        this.failureCacheMs = failureCacheMs;
        this.refreshIntervalMs = refreshIntervalMs;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodePingCachePolicy)) return false;
        NodePingCachePolicy that = (NodePingCachePolicy) o;
        if (!(successCacheMs == that.successCacheMs)) return false;
        if (!(failureCacheMs == that.failureCacheMs)) return false;
        if (!(refreshIntervalMs == that.refreshIntervalMs)) return false;
        return true;
    }

    /**
     * Each long goes through Long.hashCode and is chained with 31 in field order, over the same
     * fields equals checks.
     */
    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + Long.hashCode(successCacheMs);
        hash = 31 * hash + Long.hashCode(failureCacheMs);
        hash = 31 * hash + Long.hashCode(refreshIntervalMs);
        return hash;
    }

    @Override public String toString() {
        return "NodePingCachePolicy("
                + "successCacheMs=" + successCacheMs
                + ", failureCacheMs=" + failureCacheMs
                + ", refreshIntervalMs=" + refreshIntervalMs
                + ")";
    }
}
