package app.config

data class NodePoolNodeState(
    val status: String,
    val lastCheckedAtEpochMillis: Long,
    val pingMs: Long,
    val failureCount: Int,
    val probeIdentity: String,
) {
    fun matchesIdentity(profile: NodeProfile<*>): Boolean {
        // A blank identity never matches, even if the rendered config is blank too.
        return !probeIdentity.isNullOrBlank() &&
            probeIdentity == profile.renderedConfig
    }
}
