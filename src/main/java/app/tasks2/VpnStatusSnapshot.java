/*
 * Holds twelve final fields describing one VPN status reading: text for state, node,
 * configuration, route, connection phase, preparation work and process generation, plus byte
 * counters, per-second speeds and an epoch-millisecond timestamp. equals, hashCode and toString
 * cover all twelve fields in declaration order, so two snapshots are equal only when every field
 * matches, the timestamp included.
 */
package app.tasks2;

public final class VpnStatusSnapshot {
    public final String status;
    public final String nodeId;
    public final String configVersion;
    public final String routeDisplay;
    public final long downBytes;
    public final long upBytes;
    public final long downSpeedBytesPerSecond;
    public final long upSpeedBytesPerSecond;
    public final long updatedAtEpochMillis;
    public final String connectionPhase;
    public final String preparationWork;
    public final String processGeneration;

    /**
     * Stores the arguments as given with no checks; the String fields must be non-null for equals
     * and hashCode, which call methods on each of them.
     */
    public VpnStatusSnapshot(String status, String nodeId, String configVersion, String routeDisplay, long downBytes,
            long upBytes, long downSpeedBytesPerSecond, long upSpeedBytesPerSecond, long updatedAtEpochMillis,
            String connectionPhase, String preparationWork, String processGeneration) {
        this.status = status;
        this.nodeId = nodeId;
        this.configVersion = configVersion;
        this.routeDisplay = routeDisplay;
        this.downBytes = downBytes;
        this.upBytes = upBytes;
        this.downSpeedBytesPerSecond = downSpeedBytesPerSecond;
        this.upSpeedBytesPerSecond = upSpeedBytesPerSecond;
        this.updatedAtEpochMillis = updatedAtEpochMillis;
        this.connectionPhase = connectionPhase;
        this.preparationWork = preparationWork;
        this.processGeneration = processGeneration;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof VpnStatusSnapshot)) {
            return false;
        }
        VpnStatusSnapshot other = (VpnStatusSnapshot) o;
        // Strings are compared with equals called on this object's fields and longs with ==;
        // because updatedAtEpochMillis takes part, two readings with identical traffic taken at
        // different times are unequal.
        return status.equals(other.status) && nodeId.equals(other.nodeId)
                && configVersion.equals(other.configVersion) && routeDisplay.equals(other.routeDisplay)
                && downBytes == other.downBytes && upBytes == other.upBytes
                && downSpeedBytesPerSecond == other.downSpeedBytesPerSecond
                && upSpeedBytesPerSecond == other.upSpeedBytesPerSecond
                && updatedAtEpochMillis == other.updatedAtEpochMillis
                && connectionPhase.equals(other.connectionPhase) && preparationWork.equals(other.preparationWork)
                && processGeneration.equals(other.processGeneration);
    }

    @Override
    public final int hashCode() {
        // Builds a 31-multiplier polynomial over the same fields equals uses, so equal snapshots
        // hash alike; after two fields the value is status.hashCode() * 31 + nodeId.hashCode(),
        // and int overflow simply wraps.
        int result = status.hashCode();
        result = result * 31 + nodeId.hashCode();
        result = result * 31 + configVersion.hashCode();
        result = result * 31 + routeDisplay.hashCode();
        // Long.hashCode folds 64 bits into 32 as (int) (v ^ (v >>> 32)), so 5L hashes to 5 and -1L
        // to 0.
        result = result * 31 + Long.hashCode(downBytes);
        result = result * 31 + Long.hashCode(upBytes);
        result = result * 31 + Long.hashCode(downSpeedBytesPerSecond);
        result = result * 31 + Long.hashCode(upSpeedBytesPerSecond);
        result = result * 31 + Long.hashCode(updatedAtEpochMillis);
        result = result * 31 + connectionPhase.hashCode();
        result = result * 31 + preparationWork.hashCode();
        return result * 31 + processGeneration.hashCode();
    }

    @Override
    public final String toString() {
        // Fields appear in declaration order, and a null String prints as "null" here rather than
        // throwing.
        return "VpnStatusSnapshot(status=" + status + ", nodeId=" + nodeId + ", configVersion=" + configVersion
                + ", routeDisplay=" + routeDisplay + ", downBytes=" + downBytes + ", upBytes=" + upBytes
                + ", downSpeedBytesPerSecond=" + downSpeedBytesPerSecond + ", upSpeedBytesPerSecond="
                + upSpeedBytesPerSecond + ", updatedAtEpochMillis=" + updatedAtEpochMillis + ", connectionPhase="
                + connectionPhase + ", preparationWork=" + preparationWork + ", processGeneration="
                + processGeneration + ")";
    }
}
