/*
 * Immutable pair of an auto-mode range offset in milliseconds and a minPingMinerCount threshold,
 * compared and hashed by value.
 */
package app.config;

public final class AutoRangePolicy {
    public final long autoModeRangeOffsetMs;

    public final int minPingMinerCount;

    /**
     * Both values are stored as given; RemoteSystemConfig carries fields of the same names and
     * types.
     */
    public AutoRangePolicy(long autoModeRangeOffsetMs, int minPingMinerCount) {
        this.autoModeRangeOffsetMs = autoModeRangeOffsetMs;
        this.minPingMinerCount = minPingMinerCount;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AutoRangePolicy)) return false;
        AutoRangePolicy that = (AutoRangePolicy) o;
        if (!(autoModeRangeOffsetMs == that.autoModeRangeOffsetMs)) return false;
        if (!(minPingMinerCount == that.minPingMinerCount)) return false;
        return true;
    }

    /**
     * Combines the offset's Long.hashCode with the count as 31 * hash + value, over the same two
     * fields equals checks.
     */
    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + Long.hashCode(autoModeRangeOffsetMs);
        hash = 31 * hash + minPingMinerCount;
        return hash;
    }

    @Override public String toString() {
        return "AutoRangePolicy("
                + "autoModeRangeOffsetMs=" + autoModeRangeOffsetMs
                + ", minPingMinerCount=" + minPingMinerCount
                + ")";
    }
}
