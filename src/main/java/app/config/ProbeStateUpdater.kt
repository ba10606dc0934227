/*
 * Builds a node's next state by adding one to failureCount, carrying the earlier count, ping and
 * status forward only from a matching fresh state.
 */
package app.config

class ProbeStateUpdater(
    private val nowEpochMillis: Long,
    private val probeKey: NodePingCachePolicy,
    private val probeIdentity: String,
    private val skipPing: Boolean,
) : (NodePoolNodeState?) -> NodePoolNodeState? {
    override fun invoke(current: NodePoolNodeState?): NodePoolNodeState? {
        // Earlier state only counts if it belongs to the same probe identity and is still fresh.
        val existing = current
            ?.takeIf { it.probeIdentity == probeIdentity }
            ?.takeIf {
                // Both cache windows are passed, and isFresh decides which one applies.
                NodePoolStateStore.isFresh(
                    it,
                    nowEpochMillis,
                    probeKey.successCacheMs,
                    probeKey.failureCacheMs,
                )
            }
        // Never returns null. A fresh matching state with failureCount 2 gives 3, while a stale
        // state or one with another identity gives 1. Clamping before adding keeps the result
        // within Int range. skipPing forces pingMs to 0.
        return NodePoolNodeState(
            failureCount = (existing?.failureCount ?: 0).coerceIn(0, Int.MAX_VALUE - 1) + 1,
            lastCheckedAtEpochMillis = nowEpochMillis,
            pingMs = if (skipPing) 0L else existing?.pingMs ?: 0L,
            status = existing?.status.orEmpty(),
            probeIdentity = probeIdentity,
        )
    }
}
