/*
 * Immutable snapshot of the active config: versions, expiry time and an optional node or node
 * pool.
 */
package app.config

data class ActiveConfig(
    @JvmField val product: String,
    @JvmField val platform: String,
    @JvmField val configVersion: String,
    @JvmField val policyVersion: String,
    @JvmField val expiresAtEpochMillis: Long,
    @JvmField val node: NodeProfile?,
    @JvmField val nodePool: NodePool?,
)
