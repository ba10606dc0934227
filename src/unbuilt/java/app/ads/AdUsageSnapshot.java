/*
 * Immutable pair of first open time in epoch milliseconds and total traffic in bytes, as read from
 * the usage source. AdFrequencyTracker.getUsageSnapshot discards snapshots whose first open time
 * is not positive or whose traffic is negative. checkBlockReason compares the traffic against
 * thresholds given in MB times 1048576 and measures first-day and first-action delays from the
 * first open time.
 */
package app.ads;

import strings.StringBuilders;
import text.Strings;

public final class AdUsageSnapshot {
    public final long firstOpenTimeMillis;
    public final long totalTrafficBytes;

    public AdUsageSnapshot(long firstOpenTime, long totalTraffic) {
        this.firstOpenTimeMillis = firstOpenTime;
        this.totalTrafficBytes = totalTraffic;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdUsageSnapshot)) {
            return false;
        }
        AdUsageSnapshot snapshot = (AdUsageSnapshot) other;
        if (this.firstOpenTimeMillis != snapshot.firstOpenTimeMillis) {
            return false;
        }
        return this.totalTrafficBytes == snapshot.totalTrafficBytes;
    }

    @Override
    public final int hashCode() {
        // The hash combines first open time with multiplier 31 and then adds traffic, consistent
        // with equals.
        int firstOpen = Long.hashCode(this.firstOpenTimeMillis) * 31;
        return Long.hashCode(this.totalTrafficBytes) + firstOpen;
    }

    @Override
    public final String toString() {
        StringBuilder sb = Strings.startBuilder("AdUsageSnapshot(firstOpenTimeMillis=", ", totalTrafficBytes=", this.firstOpenTimeMillis);
        return StringBuilders.appendAndClose(sb, this.totalTrafficBytes, ")");
    }
}
