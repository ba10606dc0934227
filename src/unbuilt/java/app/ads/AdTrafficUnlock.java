/*
 * Immutable traffic-based show ration for a user's first day. AdFrequencyTracker.checkBlockReason
 * allows one show of a type per trafficMb megabytes used, and applies the ration only while that
 * unlock count is at most maxShowCount. Equality and hashing cover both fields.
 */
package app.ads;

public final class AdTrafficUnlock {
    public final long trafficMb;
    public final int maxShowCount;

    public AdTrafficUnlock(long trafficMb, int maxShowCount) {
        this.trafficMb = trafficMb;
        this.maxShowCount = maxShowCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdTrafficUnlock)) {
            return false;
        }
        AdTrafficUnlock unlock = (AdTrafficUnlock) other;
        if (this.trafficMb != unlock.trafficMb) {
            return false;
        }
        return this.maxShowCount == unlock.maxShowCount;
    }

    @Override
    public final int hashCode() {
        // The hash combines trafficMb with multiplier 31 and then adds maxShowCount, consistent
        // with equals.
        int traffic = Long.hashCode(this.trafficMb) * 31;
        return Integer.hashCode(this.maxShowCount) + traffic;
    }

    @Override
    public final String toString() {
        return "AdTrafficUnlock(trafficMb=" + this.trafficMb + ", maxShowCount=" + this.maxShowCount + ")";
    }
}
