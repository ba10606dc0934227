/*
 * Holds one ad type's policy: load and preload timeouts, a global interval, silent time, and
 * optional show, failure and traffic caps.
 */
package ads

data class AdTypePolicy @JvmOverloads constructor(
    @JvmField val loadTimeoutSeconds: Long = 20,
    @JvmField val preloadTimeoutSeconds: Long = 20,
    @JvmField val globalIntervalSeconds: Long = 0,
    @JvmField val showCap: AdRollingCap? = null,
    @JvmField val failureCap: AdFailureCap? = null,
    @JvmField val trafficUnlock: TrafficUnlock? = null,
    @JvmField val silentTimeSeconds: Long = 0
)
