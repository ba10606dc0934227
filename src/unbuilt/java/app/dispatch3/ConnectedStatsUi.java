/*
 * An immutable value holding download and upload byte totals plus download and upload speeds in
 * bytes per second. Equality, hashing and the text form all cover all four fields, so two
 * instances with the same numbers are interchangeable.
 */
package app.dispatch3;

public final class ConnectedStatsUi {
    /**
     * Byte counts and speeds are plain longs, and nothing here checks them for negative values.
     */
    public final long downBytes;
    public final long upBytes;
    public final long downSpeedBytesPerSecond;
    public final long upSpeedBytesPerSecond;

    public ConnectedStatsUi(
            final long downBytes,
            final long upBytes,
            final long downSpeedBytesPerSecond,
            final long upSpeedBytesPerSecond
    ) {
        this.downBytes = downBytes;
        this.upBytes = upBytes;
        this.downSpeedBytesPerSecond =
                downSpeedBytesPerSecond;
        this.upSpeedBytesPerSecond =
                upSpeedBytesPerSecond;
    }

    @Override
    public final boolean equals(final Object other) {
        // The instanceof check also rejects null, and because the class is final no subclass can
        // break symmetry.
        if (this == other) return true;
        if (!(other instanceof ConnectedStatsUi)) {
            return false;
        }
        final ConnectedStatsUi that =
                (ConnectedStatsUi) other;
        return downBytes == that.downBytes &&
                upBytes == that.upBytes &&
                downSpeedBytesPerSecond ==
                        that.downSpeedBytesPerSecond &&
                upSpeedBytesPerSecond ==
                        that.upSpeedBytesPerSecond;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in declaration order with multiplier 31. For example, downBytes 1
        // with the other fields 0 gives 1, 31, 961, then 29791.
        int result = Long.hashCode(downBytes);
        result = 31 * result + Long.hashCode(upBytes);
        result = 31 * result +
                Long.hashCode(downSpeedBytesPerSecond);
        result = 31 * result +
                Long.hashCode(upSpeedBytesPerSecond);
        return result;
    }

    @Override
    public final String toString() {
        // Produces text such as ConnectedStatsUi(downBytes=1, upBytes=2,
        // downSpeedBytesPerSecond=3, upSpeedBytesPerSecond=4).
        return "ConnectedStatsUi(" +
                "downBytes=" + downBytes +
                ", upBytes=" + upBytes +
                ", downSpeedBytesPerSecond=" +
                downSpeedBytesPerSecond +
                ", upSpeedBytesPerSecond=" +
                upSpeedBytesPerSecond +
                ')';
    }
}
