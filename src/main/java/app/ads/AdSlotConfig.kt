/*
 * Describes one ad slot's SDK, unit, type, weight, load timing and VPN rule, and derives a lookup
 * key from these.
 */
package app.ads

data class AdSlotConfig(
    @JvmField val sdkName: String,
    @JvmField val unitId: String,
    @JvmField val type: Int,
    @JvmField val statisticsType: Int,
    @JvmField val placement: String,
    @JvmField val weight: Int,
    @JvmField val preload: Boolean,
    @JvmField val loadIntervalSeconds: Long,
    @JvmField val loadTimeoutSeconds: Long,
    @JvmField val offVpnOnly: Boolean,
    @JvmField val requestable: Boolean,
    @JvmField val appId: String
) {
    fun buildKey(): String {
        // An empty appId drops that segment: sdk "S" and unit "U" give "S:U", while appId "A"
        // gives "S:A:U".
        return if (appId.isEmpty()) {
            sdkName + ":" + unitId
        } else {
            sdkName + ":" + appId + ":" + unitId
        }
    }
}
