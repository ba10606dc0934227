/*
 * Immutable pair of a timestamp and a byte count, compared and hashed by both values.
 * ThroughputTracker uses these as the points it measures traffic between.
 */
package app.tasks2;

import app.format.TimeFormat;
import app.text.TextJoiner;

public final class Sample {
    public final long timestamp;
    public final long bytes;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Sample)) {
            return false;
        }
        Sample Sample = (Sample) other;
        if (this.timestamp != Sample.timestamp) {
            return false;
        }
        return this.bytes == Sample.bytes;
    }

    @Override
    public final int hashCode() {
        // Hash is timestamp hash * 31 + bytes hash, built from the same fields that equals
        // compares.
        return Long.hashCode(this.bytes) + (Long.hashCode(this.timestamp) * 31);
    }

    @Override
    public final String toString() {
        return TimeFormat.appendAndBuild(TextJoiner.startBuilder("Sample(at=", ", bytes=", this.timestamp), this.bytes, ")");
    }

    public Sample(long at, long bytes) {
        this.timestamp = at;
        this.bytes = bytes;
    }

}
