package app.config

data class NodePoolGroup(
    val id: String,
    val name: String,
    val type: Int,
    val routeGroups: List<String>,
    val nodeIds: List<String>,
    val flag: String,
) {
    fun hasAutoRouteGroup(): Boolean {
        // Matches "auto" and any entry starting with "auto_", ignoring case, e.g. "Auto_EU";
        // "autoX" does not match.
        return routeGroups.any { it.equals("auto", ignoreCase = true) || it.startsWith("auto_", ignoreCase = true) }
    }

    fun withNodeIds(nodeIds: List<String>): NodePoolGroup {
        return copy(nodeIds = nodeIds)
    }
}
