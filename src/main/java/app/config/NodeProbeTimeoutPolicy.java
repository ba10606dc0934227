/*
 * Three node probe timeouts in milliseconds, stored as int and compared by value; the names match
 * RemoteSystemConfig's nodeDirectStateTimeoutMs, nodeCandidateRouteStateTimeoutMs and
 * nodeNativeTcpTimeoutMs.
 */
package app.config;

public final class NodeProbeTimeoutPolicy {
    /**
     * int milliseconds cap each timeout at Integer.MAX_VALUE, about 24.8 days.
     */
    public final int directStateTimeoutMs;
    public final int candidateRouteStateTimeoutMs;
    public final int nativeTcpTimeoutMs;

    /**
     * No checks are made, so zero or negative values are kept as given.
     */
    public NodeProbeTimeoutPolicy(
            int directStateTimeoutMs,
            int candidateRouteStateTimeoutMs,
            int nativeTcpTimeoutMs
    ) {
        this.directStateTimeoutMs = directStateTimeoutMs;
        this.candidateRouteStateTimeoutMs = candidateRouteStateTimeoutMs;
        this.nativeTcpTimeoutMs = nativeTcpTimeoutMs;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodeProbeTimeoutPolicy)) return false;
        NodeProbeTimeoutPolicy that = (NodeProbeTimeoutPolicy) o;
        if (!(directStateTimeoutMs == that.directStateTimeoutMs)) return false;
        if (!(candidateRouteStateTimeoutMs == that.candidateRouteStateTimeoutMs)) return false;
        if (!(nativeTcpTimeoutMs == that.nativeTcpTimeoutMs)) return false;
        return true;
    }

    /**
     * The ints are added directly as hash = 31 * hash + value, so timeouts 1000, 2000, 3000 give
     * (31 * 1000 + 2000) * 31 + 3000 = 1,026,000.
     */
    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + directStateTimeoutMs;
        hash = 31 * hash + candidateRouteStateTimeoutMs;
        hash = 31 * hash + nativeTcpTimeoutMs;
        return hash;
    }

    @Override public String toString() {
        return "NodeProbeTimeoutPolicy("
                + "directStateTimeoutMs=" + directStateTimeoutMs
                + ", candidateRouteStateTimeoutMs=" + candidateRouteStateTimeoutMs
                + ", nativeTcpTimeoutMs=" + nativeTcpTimeoutMs
                + ")";
    }
}
