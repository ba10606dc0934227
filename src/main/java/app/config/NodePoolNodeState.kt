/*
 * Records a node's probe history and ties it to the exact rendered config it was probed with.
 */
package app.config

data class NodePoolNodeState(
    @JvmField val failureCount: Int,
    @JvmField val lastCheckedAtEpochMillis: Long,
    @JvmField val pingMs: Long,
    @JvmField val status: String,
    @JvmField val probeIdentity: String,
) {
    fun matchesIdentity(profile: NodeProfile): Boolean {
        // A blank identity never matches, so an empty renderedConfig cannot match an empty
        // identity.
        return !probeIdentity.isNullOrBlank() &&
            probeIdentity == profile.renderedConfig
    }
}
