package app.ads

data class AdSlotConfig(
    val sdkName: String,
    val unitId: String,
    val type: Int,
    val statisticsType: Int,
    val placement: String,
    val weight: Int,
    val preload: Boolean,
    val loadIntervalSeconds: Long,
    val loadTimeoutSeconds: Long,
    val offVpnOnly: Boolean,
    val requestable: Boolean,
    val appId: String
) {
    /**
     * With appId empty the key has two parts, otherwise three; e.g. sdkName "sdk", appId "a2",
     * unitId "u1" gives "sdk:a2:u1".
     */
    fun buildKey(): String {
        return if (appId.isEmpty()) {
            sdkName + ":" + unitId
        } else {
            sdkName + ":" + appId + ":" + unitId
        }
    }
}
