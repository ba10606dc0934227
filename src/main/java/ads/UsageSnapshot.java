/*
 * Carries the first-open wall-clock time and the total traffic in bytes that AdShowGate reads from
 * its usage store. The constructor checks nothing; getUsageSnapshot accepts a snapshot only when
 * the first-open time is positive and the traffic is not negative. Equality and hashing use both
 * fields.
 */
package ads;

public final class UsageSnapshot {

    public final long firstOpenTimeMillis;

    /**
     * Compared against thresholds given in MB, multiplied by 1048576.
     */
    public final long totalTrafficBytes;

    public UsageSnapshot(long firstOpenTimeMillis, long totalTrafficBytes) {
        this.firstOpenTimeMillis = firstOpenTimeMillis;
        this.totalTrafficBytes = totalTrafficBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsageSnapshot)) {
            return false;
        }
        UsageSnapshot adUsageSnapshot = (UsageSnapshot) obj;
        return this.firstOpenTimeMillis == adUsageSnapshot.firstOpenTimeMillis && this.totalTrafficBytes == adUsageSnapshot.totalTrafficBytes;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.totalTrafficBytes) + (Long.hashCode(this.firstOpenTimeMillis) * 31);
    }

    @Override
    public final String toString() {
        return "AdUsageSnapshot(firstOpenTimeMillis=" + this.firstOpenTimeMillis + ", totalTrafficBytes=" + this.totalTrafficBytes + ")";
    }
}
