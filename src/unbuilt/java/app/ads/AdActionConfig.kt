package app.ads

/**
 * showCap is nullable; groups keeps sources as ordered lists of lists.
 */
internal data class AdActionConfig(
    val action: String,
    val groups: List<List<AdSource>>,
    val showCap: RollingWindowCap?,
    val intervalSeconds: Long,
    val publicIntervalSeconds: Long,
    val firstIntervalSeconds: Long,
    val preload: Boolean,
    val trafficThresholdMb: Long
)
