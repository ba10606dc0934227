/*
 * Holds one route row's display data; only protocolId has a default, which is empty.
 */
package app.dispatch3

data class RouteUiItem(
    val id: String,
    val title: String,
    val detail: String,
    val badge: String,
    val flagCode: String,
    val status: String,
    val section: RouteTier,
    val enabled: Boolean,
    val accentColor: Int,
    val protocolId: String = "",
    val groupType: Int,
)
