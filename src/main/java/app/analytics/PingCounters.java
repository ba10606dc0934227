/*
 * Holds the mutable success and failure tallies and a fixed sample rate for one aggregation key.
 * It gives them value-based equality, a hash and a text form.
 */
package app.analytics;

import app.text.TextJoiner;

public final class PingCounters {

    /**
     * Number of successful pings counted in the current aggregation window.
     */
    public long successes;

    /**
     * Number of failed pings counted in the current aggregation window.
     */
    public long failures;

    /**
     * Sample rate the counted pings were taken at.
     */
    public final double sampleRate;

    public PingCounters(long successes, long failures, double sampleRate) {
        this.successes = successes;
        this.failures = failures;
        this.sampleRate = sampleRate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PingCounters)) {
            return false;
        }
        PingCounters otherCounters = (PingCounters) other;
        if (this.successes == otherCounters.successes && this.failures == otherCounters.failures) {
            // Sample rates are compared with Double.compare rather than ==, so NaN matches NaN and
            // 0.0 does not match -0.0.
            return Double.compare(this.sampleRate, otherCounters.sampleRate) == 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the same three fields that equals compares, so equal counters hash alike.
        // Because the counts can change, the hash of a stored instance changes with them.
        int partialHash = TextJoiner.combineHash(Long.hashCode(this.successes) * 31, 31, this.failures);
        return Double.hashCode(this.sampleRate) + partialHash;
    }

    @Override
    public final String toString() {
        long successes = this.successes;
        long failures = this.failures;
        return TextJoiner.startBuilder("Counters(success=", ", failure=", successes).append(failures).append(", sampleRate=").append(this.sampleRate).append(")").toString();
    }
}
