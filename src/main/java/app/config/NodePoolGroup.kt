/*
 * Describes one node group and its route groups, with a check for automatic routing and a
 * copy-based way to replace its node ids.
 */
package app.config

data class NodePoolGroup(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val type: Int,
    @JvmField val routeGroups: List<String>,
    @JvmField val nodeIds: List<String>,
    @JvmField val flag: String,
) {
    fun hasAutoRouteGroup(): Boolean {
        // Case-insensitive: "AUTO" and "auto_fast" match, but "autofast" does not.
        return routeGroups.any { it.equals("auto", ignoreCase = true) || it.startsWith("auto_", ignoreCase = true) }
    }

    fun withNodeIds(nodeIds: List<String>): NodePoolGroup {
        return copy(nodeIds = nodeIds)
    }
}
