package app.ui;

/**
 * Traffic totals in bytes and speeds in bytes per second. Equality and hash use all four fields.
 */
public final class ConnectedStatsUi {
    public final long downBytes;
    public final long upBytes;
    public final long downSpeedBytesPerSecond;
    public final long upSpeedBytesPerSecond;

    public ConnectedStatsUi(long j, long j2, long j3, long j4) {
        this.downBytes = j;
        this.upBytes = j2;
        this.downSpeedBytesPerSecond = j3;
        this.upSpeedBytesPerSecond = j4;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectedStatsUi)) {
            return false;
        }
        ConnectedStatsUi connectedStatsUi = (ConnectedStatsUi) obj;
        if (this.downBytes != connectedStatsUi.downBytes) {
            return false;
        }
        if (this.upBytes != connectedStatsUi.upBytes) {
            return false;
        }
        if (this.downSpeedBytesPerSecond != connectedStatsUi.downSpeedBytesPerSecond) {
            return false;
        }
        return this.upSpeedBytesPerSecond == connectedStatsUi.upSpeedBytesPerSecond;
    }

    public final int hashCode() {
        // Fields fold in order with multiplier 31, so field order matters.
        int result = (Long.hashCode(this.downBytes) * 31 + Long.hashCode(this.upBytes)) * 31;
        result = (result + Long.hashCode(this.downSpeedBytesPerSecond)) * 31;
        // For fields (1, 2, 3, 4): ((1*31 + 2)*31 + 3)*31 + 4 = 31810.
        return Long.hashCode(this.upSpeedBytesPerSecond) + result;
    }

    public final String toString() {
        StringBuilder t = new StringBuilder("ConnectedStatsUi(downBytes=");
        t.append(this.downBytes);
        t.append(", upBytes=");
        t.append(this.upBytes);
        t.append(", downSpeedBytesPerSecond=");
        t.append(this.downSpeedBytesPerSecond);
        t.append(", upSpeedBytesPerSecond=");
        t.append(this.upSpeedBytesPerSecond);
        t.append(")");
        return t.toString();
    }
}
