/*
 * An immutable snapshot of four long counters: bytes down and up, and speed down and up in bytes
 * per second. It has value equality, so two snapshots with the same numbers compare equal and hash
 * alike, and toString prints every field by name.
 */
package app.ui;

public final class ConnectedStatsUi {
    public final long downBytes;
    public final long upBytes;
    public final long downSpeedBytesPerSecond;
    public final long upSpeedBytesPerSecond;

    public ConnectedStatsUi(long downBytes, long upBytes, long downSpeedBytesPerSecond, long upSpeedBytesPerSecond) {
        this.downBytes = downBytes;
        this.upBytes = upBytes;
        this.downSpeedBytesPerSecond = downSpeedBytesPerSecond;
        this.upSpeedBytesPerSecond = upSpeedBytesPerSecond;
    }

    /**
     * Objects are equal only when all four fields match exactly; any other type, and null, give
     * false.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectedStatsUi)) {
            return false;
        }
        ConnectedStatsUi other = (ConnectedStatsUi) obj;
        if (this.downBytes != other.downBytes) {
            return false;
        }
        if (this.upBytes != other.upBytes) {
            return false;
        }
        if (this.downSpeedBytesPerSecond != other.downSpeedBytesPerSecond) {
            return false;
        }
        return this.upSpeedBytesPerSecond == other.upSpeedBytesPerSecond;
    }

    public final int hashCode() {
        // Combines the fields in order with multiplier 31, which keeps it in step with equals. For
        // downBytes 1 and all other fields 0, the steps give 31, then 961, then 29791, and the
        // result is 29791.
        int result = (Long.hashCode(this.downBytes) * 31 + Long.hashCode(this.upBytes)) * 31;
        result = (result + Long.hashCode(this.downSpeedBytesPerSecond)) * 31;
        return Long.hashCode(this.upSpeedBytesPerSecond) + result;
    }

    public final String toString() {
        // For example, this builds "ConnectedStatsUi(downBytes=1, upBytes=0,
        // downSpeedBytesPerSecond=0, upSpeedBytesPerSecond=0)".
        StringBuilder builder = new StringBuilder("ConnectedStatsUi(downBytes=");
        builder.append(this.downBytes);
        builder.append(", upBytes=");
        builder.append(this.upBytes);
        builder.append(", downSpeedBytesPerSecond=");
        builder.append(this.downSpeedBytesPerSecond);
        builder.append(", upSpeedBytesPerSecond=");
        builder.append(this.upSpeedBytesPerSecond);
        builder.append(")");
        return builder.toString();
    }
}
