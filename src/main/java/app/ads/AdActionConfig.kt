/*
 * Holds the settings for one ad action: its source groups, an optional show cap, three interval
 * lengths in seconds, a preload flag and a traffic threshold in MB.
 */
package app.ads

import ads.AdRollingCap
import ads.AdSourceConfig

data class AdActionConfig(
    @JvmField val action: String,
    @JvmField val groups: List<List<AdSourceConfig>>,
    @JvmField val showCap: AdRollingCap?,
    @JvmField val intervalSeconds: Long,
    @JvmField val publicIntervalSeconds: Long,
    @JvmField val firstIntervalSeconds: Long,
    @JvmField val preload: Boolean,
    @JvmField val trafficThresholdMb: Long
)
