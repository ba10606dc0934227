package app.config

/**
 * refreshAfterSeconds defaults to 43,200 (12 hours) and retryAfterSeconds to 1,800 (30 minutes).
 */
data class NodePool(
    val marketGroup: String = "DEF",
    val groupType: Int = 0,
    val groupId: String = "",
    val groupName: String = "",
    val groups: List<NodePoolGroup> = emptyList(),
    val refreshAfterSeconds: Long = 12 * 60 * 60L,
    val retryAfterSeconds: Long = 30 * 60L,
    val nodes: List<NodeProfile<*>>,
) {
    // Prefers a NORMAL node, then a LIMIT node, then any node that is not hidden.
    fun selectPreferredNode(): NodeProfile<*>? {
        // Never returns a HIDE node; null when nodes is empty or every node is hidden.
        return nodes.firstOrNull { it.region == "NORMAL" }
            ?: nodes.firstOrNull { it.region == "LIMIT" }
            ?: nodes.firstOrNull { it.region != "HIDE" }
    }
}
