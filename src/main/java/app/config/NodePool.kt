package app.config

/**
 * refreshAfterSeconds defaults to 43,200 (12 hours) and retryAfterSeconds to 1,800 (30 minutes).
 */
data class NodePool(
    @JvmField val marketGroup: String = "DEF",
    @JvmField val groupType: Int = 0,
    @JvmField val groupId: String = "",
    @JvmField val groupName: String = "",
    @JvmField val groups: List<NodePoolGroup> = emptyList(),
    @JvmField val refreshAfterSeconds: Long = 12 * 60 * 60L,
    @JvmField val retryAfterSeconds: Long = 30 * 60L,
    @JvmField val nodes: List<NodeProfile>,
) {
    // Prefers a NORMAL node, then a LIMIT node, then any node that is not hidden.
    fun selectPreferredNode(): NodeProfile? {
        // Never returns a HIDE node; null when nodes is empty or every node is hidden.
        return nodes.firstOrNull { it.region == "NORMAL" }
            ?: nodes.firstOrNull { it.region == "LIMIT" }
            ?: nodes.firstOrNull { it.region != "HIDE" }
    }
}
