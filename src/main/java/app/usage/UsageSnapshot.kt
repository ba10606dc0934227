package app.usage

/**
 * The usage counters sent with one Config API request; sequence orders the replies.
 */
data class UsageSnapshot(
    val sequence: Long,
    val firstOpen: Long,
    val trafficTotal: Long,
    val localBytes: Long,
    val installId: String,
)
