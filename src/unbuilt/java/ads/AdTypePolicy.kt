package ads

/**
 * All durations here are in seconds; both timeouts default to 20.
 */
data class AdTypePolicy(
    val loadTimeoutSeconds: Long = 20,
    val preloadTimeoutSeconds: Long = 20,
    val globalIntervalSeconds: Long = 0,
    val showCap: AdRollingCap? = null,
    val failureCap: AdFailureCap? = null,
    val trafficUnlock: TrafficUnlock? = null,
    val silentTimeSeconds: Long = 0
)
