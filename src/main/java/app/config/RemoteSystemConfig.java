/*
 * Immutable remote system settings: an official domain, ping and auto-range values, Config API
 * refresh intervals, probe and VPN verify timeouts, plus nested ReviewPromptPolicy and
 * AutoDisconnectPolicy. buildApiUrl turns an endpoint path into an https URL on the domain, and
 * toPingCachePolicy extracts the three ping cache timings into a NodePingCachePolicy. Equality and
 * hashing cover all seventeen fields, the nested policies through their own value equality.
 */
package app.config;

import kotlin.text.StringsKt;

public final class RemoteSystemConfig {
    public final String officialDomain;

    public final long autoModeRangeOffsetMs;

    /**
     * Shares its name and int type with the AutoRangePolicy field.
     */
    public final int minPingMinerCount;

    /**
     * These three ping timings are the ones toPingCachePolicy copies, in success, failure, refresh
     * order.
     */
    public final long nodePingSuccessCacheMs;

    public final long nodePingFailureCacheMs;

    public final long nodePingRefreshIntervalMs;

    public final double pingResultSampleRate;

    public final long pingResultReportIntervalMinutes;

    /**
     * The three Config API refresh values are in minutes, unlike the millisecond ping and timeout
     * fields.
     */
    public final long configApiMinRefreshMinutes;

    public final long configApiIntervalRefreshMinutes;

    public final long configApiConnectionFailureRefreshMinutes;

    /**
     * Probe timeouts are int milliseconds, the same type as the NodeProbeTimeoutPolicy fields.
     */
    public final int nodeDirectStateTimeoutMs;

    public final int nodeCandidateRouteStateTimeoutMs;

    public final int nodeNativeTcpTimeoutMs;

    /**
     * The only timeout here with no counterpart in NodeProbeTimeoutPolicy.
     */
    public final int vpnConnectionVerifyTimeoutMs;

    /**
     * Nested policies must be non-null, since equals, hashCode and toString call into them.
     */
    public final ReviewPromptPolicy reviewPromptPolicy;

    public final AutoDisconnectPolicy autoDisconnectPolicy;

    public RemoteSystemConfig(
            String officialDomain,
            long autoModeRangeOffsetMs,
            int minPingMinerCount,
            long nodePingSuccessCacheMs,
            long nodePingFailureCacheMs,
            long nodePingRefreshIntervalMs,
            double pingResultSampleRate,
            long pingResultReportIntervalMinutes,
            long configApiMinRefreshMinutes,
            long configApiIntervalRefreshMinutes,
            long configApiConnectionFailureRefreshMinutes,
            int nodeDirectStateTimeoutMs,
            int nodeCandidateRouteStateTimeoutMs,
            int nodeNativeTcpTimeoutMs,
            int vpnConnectionVerifyTimeoutMs,
            ReviewPromptPolicy reviewPromptPolicy,
            AutoDisconnectPolicy autoDisconnectPolicy
    ) {
        this.officialDomain = officialDomain;
        this.autoModeRangeOffsetMs = autoModeRangeOffsetMs;
        this.minPingMinerCount = minPingMinerCount;
        this.nodePingSuccessCacheMs = nodePingSuccessCacheMs;
        this.nodePingFailureCacheMs = nodePingFailureCacheMs;
        this.nodePingRefreshIntervalMs = nodePingRefreshIntervalMs;
        this.pingResultSampleRate = pingResultSampleRate;
        this.pingResultReportIntervalMinutes = pingResultReportIntervalMinutes;
        this.configApiMinRefreshMinutes = configApiMinRefreshMinutes;
        this.configApiIntervalRefreshMinutes = configApiIntervalRefreshMinutes;
        this.configApiConnectionFailureRefreshMinutes = configApiConnectionFailureRefreshMinutes;
        this.nodeDirectStateTimeoutMs = nodeDirectStateTimeoutMs;
        this.nodeCandidateRouteStateTimeoutMs = nodeCandidateRouteStateTimeoutMs;
        this.nodeNativeTcpTimeoutMs = nodeNativeTcpTimeoutMs;
        this.vpnConnectionVerifyTimeoutMs = vpnConnectionVerifyTimeoutMs;
        this.reviewPromptPolicy = reviewPromptPolicy;
        this.autoDisconnectPolicy = autoDisconnectPolicy;
    }

    /**
     * Builds a new NodePingCachePolicy on each call; results from equal configs compare equal by
     * value.
     */
    public NodePingCachePolicy toPingCachePolicy() {
        return new NodePingCachePolicy(
                nodePingSuccessCacheMs,
                nodePingFailureCacheMs,
                nodePingRefreshIntervalMs
        );
    }

    /**
     * Returns null rather than a URL when officialDomain is blank; the domain itself is used
     * untrimmed.
     */
    public String buildApiUrl(String endpoint) {
        if (StringsKt.isBlank(officialDomain)) {
            return null;
        }
        // Trims whitespace first so slashes behind spaces are still found, turning "  /v1/nodes "
        // into "/v1/nodes".
        String path = StringsKt.trim((CharSequence) endpoint).toString();
        // Drop leading slashes
        int start = 0;
        // Skips every leading slash, so "///v1/nodes" yields "v1/nodes"; inner and trailing
        // slashes are kept.
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        String path2 = path.substring(start);
        if (StringsKt.isBlank(path2)) {
            return "https://" + officialDomain + "/";
        }
        return "https://" + officialDomain + "/" + path2;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemoteSystemConfig)) return false;
        RemoteSystemConfig that = (RemoteSystemConfig) o;
        // officialDomain must be non-null, as equals and hashCode call methods on it.
        if (!officialDomain.equals(that.officialDomain)) return false;
        if (!(autoModeRangeOffsetMs == that.autoModeRangeOffsetMs)) return false;
        if (!(minPingMinerCount == that.minPingMinerCount)) return false;
        if (!(nodePingSuccessCacheMs == that.nodePingSuccessCacheMs)) return false;
        if (!(nodePingFailureCacheMs == that.nodePingFailureCacheMs)) return false;
        if (!(nodePingRefreshIntervalMs == that.nodePingRefreshIntervalMs)) return false;
        // Double.compare instead of == for the sample rate, so NaN matches NaN and equals stays
        // reflexive, while 0.0 and -0.0 differ.
        if (!(Double.compare(pingResultSampleRate, that.pingResultSampleRate) == 0)) return false;
        if (!(pingResultReportIntervalMinutes == that.pingResultReportIntervalMinutes)) return false;
        if (!(configApiMinRefreshMinutes == that.configApiMinRefreshMinutes)) return false;
        if (!(configApiIntervalRefreshMinutes == that.configApiIntervalRefreshMinutes)) return false;
        if (!(configApiConnectionFailureRefreshMinutes == that.configApiConnectionFailureRefreshMinutes)) return false;
        if (!(nodeDirectStateTimeoutMs == that.nodeDirectStateTimeoutMs)) return false;
        if (!(nodeCandidateRouteStateTimeoutMs == that.nodeCandidateRouteStateTimeoutMs)) return false;
        if (!(nodeNativeTcpTimeoutMs == that.nodeNativeTcpTimeoutMs)) return false;
        if (!(vpnConnectionVerifyTimeoutMs == that.vpnConnectionVerifyTimeoutMs)) return false;
        if (!reviewPromptPolicy.equals(that.reviewPromptPolicy)) return false;
        if (!autoDisconnectPolicy.equals(that.autoDisconnectPolicy)) return false;
        return true;
    }

    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + officialDomain.hashCode();
        hash = 31 * hash + Long.hashCode(autoModeRangeOffsetMs);
        hash = 31 * hash + minPingMinerCount;
        hash = 31 * hash + Long.hashCode(nodePingSuccessCacheMs);
        hash = 31 * hash + Long.hashCode(nodePingFailureCacheMs);
        hash = 31 * hash + Long.hashCode(nodePingRefreshIntervalMs);
        // Double.hashCode hashes the bit pattern, which agrees with the Double.compare test in
        // equals.
        hash = 31 * hash + Double.hashCode(pingResultSampleRate);
        hash = 31 * hash + Long.hashCode(pingResultReportIntervalMinutes);
        hash = 31 * hash + Long.hashCode(configApiMinRefreshMinutes);
        hash = 31 * hash + Long.hashCode(configApiIntervalRefreshMinutes);
        hash = 31 * hash + Long.hashCode(configApiConnectionFailureRefreshMinutes);
        hash = 31 * hash + nodeDirectStateTimeoutMs;
        hash = 31 * hash + nodeCandidateRouteStateTimeoutMs;
        hash = 31 * hash + nodeNativeTcpTimeoutMs;
        hash = 31 * hash + vpnConnectionVerifyTimeoutMs;
        // Nested policies contribute their own value hashes, so configs with equal nested settings
        // hash alike.
        hash = 31 * hash + reviewPromptPolicy.hashCode();
        hash = 31 * hash + autoDisconnectPolicy.hashCode();
        return hash;
    }

    /**
     * The text form recurses into both nested policies' toString output.
     */
    @Override public String toString() {
        return "RemoteSystemConfig("
                + "officialDomain=" + officialDomain
                + ", autoModeRangeOffsetMs=" + autoModeRangeOffsetMs
                + ", minPingMinerCount=" + minPingMinerCount
                + ", nodePingSuccessCacheMs=" + nodePingSuccessCacheMs
                + ", nodePingFailureCacheMs=" + nodePingFailureCacheMs
                + ", nodePingRefreshIntervalMs=" + nodePingRefreshIntervalMs
                + ", pingResultSampleRate=" + pingResultSampleRate
                + ", pingResultReportIntervalMinutes=" + pingResultReportIntervalMinutes
                + ", configApiMinRefreshMinutes=" + configApiMinRefreshMinutes
                + ", configApiIntervalRefreshMinutes=" + configApiIntervalRefreshMinutes
                + ", configApiConnectionFailureRefreshMinutes=" + configApiConnectionFailureRefreshMinutes
                + ", nodeDirectStateTimeoutMs=" + nodeDirectStateTimeoutMs
                + ", nodeCandidateRouteStateTimeoutMs=" + nodeCandidateRouteStateTimeoutMs
                + ", nodeNativeTcpTimeoutMs=" + nodeNativeTcpTimeoutMs
                + ", vpnConnectionVerifyTimeoutMs=" + vpnConnectionVerifyTimeoutMs
                + ", reviewPromptPolicy=" + reviewPromptPolicy
                + ", autoDisconnectPolicy=" + autoDisconnectPolicy
                + ")";
    }
}
