/*
 * Describes one selectable route row: texts, flag code, tier section, enabled flag, colour and
 * group type. equals comes from the data class over the ten properties, while hashCode and
 * toString are written by hand, so equal items still hash alike.
 */
package app.ui

data class RouteUiItem(
    val id: String,
    val title: String,
    val detail: String,
    val badge: String,
    val flagCode: String,
    val status: String,
    val section: AccountTier,
    val enabled: Boolean,
    val accentColor: Int,
    val groupType: Int,
) {
    // protocolId is always empty; it still takes its slot in hashCode and toString.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + detail.hashCode()
        result = 31 * result + badge.hashCode()
        result = 31 * result + flagCode.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + section.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + accentColor.hashCode()
        // Folding goes in declaration order as result = 31 * result + fieldHash; this step has no
        // term, which equals adding 0.
        result = 31 * result
        result = 31 * result + groupType.hashCode()
        return result
    }

    override fun toString(): String =
        "RouteUiItem(id=$id, title=$title, detail=$detail, badge=$badge, flagCode=$flagCode, status=$status, " +
            "section=$section, enabled=$enabled, accentColor=$accentColor, protocolId=, groupType=$groupType)"
}
