package app.config

/**
 * Expiry is in epoch milliseconds; node and nodePool may both be null.
 */
data class ActiveConfig(
    val product: String,
    val platform: String,
    val configVersion: String,
    val policyVersion: String,
    val expiresAtEpochMillis: Long,
    val node: NodeProfile?,
    val nodePool: NodePool?,
)
