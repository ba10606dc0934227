/*
 * Holds the first-day traffic rule read by AdShowGate.getShowBlockReason. Within a day of first
 * open, each trafficMb of total traffic unlocks one show of the type, and the rule stops limiting
 * once the unlocked number exceeds maxShowCount. Equality and hashing use both values.
 */
package ads;

public final class TrafficUnlock {

    public final long trafficMb;

    public final int maxShowCount;

    public TrafficUnlock(long trafficMb, int maxShowCount) {
        this.trafficMb = trafficMb;
        this.maxShowCount = maxShowCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrafficUnlock)) {
            return false;
        }
        TrafficUnlock trafficUnlock = (TrafficUnlock) obj;
        return this.trafficMb == trafficUnlock.trafficMb && this.maxShowCount == trafficUnlock.maxShowCount;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.maxShowCount) + (Long.hashCode(this.trafficMb) * 31);
    }

    @Override
    public final String toString() {
        return "AdTrafficUnlock(trafficMb=" + this.trafficMb + ", maxShowCount=" + this.maxShowCount + ")";
    }
}
