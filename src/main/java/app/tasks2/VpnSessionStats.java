/*
 * Immutable record of traffic totals, speeds and sample times for a VPN session, with
 * field-by-field equality and hashing and a toString that lists every field. copy builds a new
 * record from an earlier one. It carries over the start time and base byte counts, takes new
 * totals, sample time and last counters from its arguments, and keeps or replaces each speed
 * according to a bit mask.
 */
package app.tasks2;

import app.format.TimeFormat;
import app.strings.StringAppender;
import app.text.TextJoiner;

public final class VpnSessionStats {
    public final long downBytes;
    public final long upBytes;
    public final long downSpeedBytesPerSecond;
    public final long upSpeedBytesPerSecond;
    /**
     * Never supplied by copy's arguments; records built through copy inherit it unchanged.
     */
    public final long startedAtEpochMillis;
    public final long lastSampleAtEpochMillis;
    /**
     * Like startedAtEpochMillis, the two base counts are carried unchanged through every copy.
     */
    public final long baseDownBytes;
    public final long baseUpBytes;
    public final long lastDownBytes;
    public final long lastUpBytes;

    public VpnSessionStats(long downBytes, long upBytes, long downSpeedBytesPerSecond, long upSpeedBytesPerSecond,
            long startedAtEpochMillis, long lastSampleAtEpochMillis, long baseDownBytes, long baseUpBytes,
            long lastDownBytes, long lastUpBytes) {
        this.downBytes = downBytes;
        this.upBytes = upBytes;
        this.downSpeedBytesPerSecond = downSpeedBytesPerSecond;
        this.upSpeedBytesPerSecond = upSpeedBytesPerSecond;
        this.startedAtEpochMillis = startedAtEpochMillis;
        this.lastSampleAtEpochMillis = lastSampleAtEpochMillis;
        this.baseDownBytes = baseDownBytes;
        this.baseUpBytes = baseUpBytes;
        this.lastDownBytes = lastDownBytes;
        this.lastUpBytes = lastUpBytes;
    }

    // Copies the stats; mask bit 4 keeps the current down speed, bit 8 the current up speed.
    public static VpnSessionStats copy(VpnSessionStats stats, long downBytes, long upBytes, long downSpeedBytesPerSecond,
            long upSpeedBytesPerSecond, long lastSampleAtEpochMillis, long lastDownBytes, long lastUpBytes, int mask) {
        // Example: with mask 4, the old down speed is kept and the up speed comes from the
        // argument. Mask 12 keeps both speeds, and mask 0 replaces both; other bits have no
        // effect.
        long downSpeed = (mask & 4) != 0 ? stats.downSpeedBytesPerSecond : downSpeedBytesPerSecond;
        long upSpeed = (mask & 8) != 0 ? stats.upSpeedBytesPerSecond : upSpeedBytesPerSecond;
        long startedAt = stats.startedAtEpochMillis;
        long baseDown = stats.baseDownBytes;
        long baseUp = stats.baseUpBytes;
        // The totals, sample time and last counters always come from the arguments, whatever the
        // mask.
        return new VpnSessionStats(downBytes, upBytes, downSpeed, upSpeed, startedAt, lastSampleAtEpochMillis,
                baseDown, baseUp, lastDownBytes, lastUpBytes);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VpnSessionStats)) {
            return false;
        }
        VpnSessionStats other = (VpnSessionStats) o;
        // Compares all ten fields in declaration order and returns false at the first difference.
        if (downBytes != other.downBytes) {
            return false;
        }
        if (upBytes != other.upBytes) {
            return false;
        }
        if (downSpeedBytesPerSecond != other.downSpeedBytesPerSecond) {
            return false;
        }
        if (upSpeedBytesPerSecond != other.upSpeedBytesPerSecond) {
            return false;
        }
        if (startedAtEpochMillis != other.startedAtEpochMillis) {
            return false;
        }
        if (lastSampleAtEpochMillis != other.lastSampleAtEpochMillis) {
            return false;
        }
        if (baseDownBytes != other.baseDownBytes) {
            return false;
        }
        if (baseUpBytes != other.baseUpBytes) {
            return false;
        }
        if (lastDownBytes != other.lastDownBytes) {
            return false;
        }
        return lastUpBytes == other.lastUpBytes;
    }

    @Override
    public final int hashCode() {
        // Chains combineHash over the fields in declaration order, passing 31 and the next field
        // at each step, starting from downBytes hash * 31. The hash of lastUpBytes is then added.
        int hash = TextJoiner.combineHash(TextJoiner.combineHash(TextJoiner.combineHash(TextJoiner.combineHash(TextJoiner.combineHash(
                TextJoiner.combineHash(TextJoiner.combineHash(TextJoiner.combineHash(Long.hashCode(downBytes) * 31,
                31, upBytes), 31, downSpeedBytesPerSecond), 31, upSpeedBytesPerSecond), 31, startedAtEpochMillis),
                31, lastSampleAtEpochMillis), 31, baseDownBytes), 31, baseUpBytes), 31, lastDownBytes);
        return Long.hashCode(lastUpBytes) + hash;
    }

    @Override
    public final String toString() {
        // Each field is appended after its label, in declaration order, ending with lastUpBytes
        // and the closing parenthesis.
        StringBuilder builder = TextJoiner.startBuilder("VpnSessionStats(downBytes=", ", upBytes=", downBytes);
        builder.append(upBytes);
        StringAppender.appendPair(builder, ", downSpeedBytesPerSecond=", downSpeedBytesPerSecond, ", upSpeedBytesPerSecond=");
        builder.append(upSpeedBytesPerSecond);
        StringAppender.appendPair(builder, ", startedAtEpochMillis=", startedAtEpochMillis, ", lastSampleAtEpochMillis=");
        builder.append(lastSampleAtEpochMillis);
        StringAppender.appendPair(builder, ", baseDownBytes=", baseDownBytes, ", baseUpBytes=");
        builder.append(baseUpBytes);
        StringAppender.appendPair(builder, ", lastDownBytes=", lastDownBytes, ", lastUpBytes=");
        return TimeFormat.appendAndBuild(builder, lastUpBytes, ")");
    }
}
