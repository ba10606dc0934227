/*
 * Groups an active configuration's versions, its expiry time in epoch milliseconds, and an
 * optional node and node pool.
 */
package app.config2

data class ActiveConfig(
    val product: String,
    val platform: String,
    val configVersion: String,
    val policyVersion: String,
    val expiresAtEpochMillis: Long,
    val node: NodeProfile?,
    val nodePool: NodePool?,
)
