/*
 * Holds a down and an up byte count with field-wise equality; hashCode is 31 *
 * Long.hashCode(downBytes) + Long.hashCode(upBytes), so (1, 2) hashes to 33.
 */
package app.tasks2;

public final class VpnTraffic {
    public final long downBytes;
    public final long upBytes;

    public VpnTraffic(long downBytes, long upBytes) {
        this.downBytes = downBytes;
        this.upBytes = upBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VpnTraffic)) {
            return false;
        }
        VpnTraffic other = (VpnTraffic) o;
        // Returns early on the first differing field; the order of the checks does not change the
        // result.
        if (downBytes != other.downBytes) {
            return false;
        }
        return upBytes == other.upBytes;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(downBytes) * 31;
        return Long.hashCode(upBytes) + result;
    }

    @Override
    public final String toString() {
        return "VpnTraffic(downBytes=" + downBytes + ", upBytes=" + upBytes + ")";
    }
}
