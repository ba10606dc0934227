/*
 * Holds the home screen's display state as an immutable value. Optional fields default to empty
 * text, shown sections and a READY chip.
 */
package app.dispatch3

import android.graphics.Color

data class HomeUiModel(
    val state: ConnectionState,
    val title: String,
    val subtitle: String,
    val primaryText: String,
    val primaryEnabled: Boolean,
    val secondaryText: String? = null,
    val companionText: String? = null,
    val routeSummary: String = "",
    val routeQuality: String = "",
    val routeDetail: String = "",
    val showRouteSummary: Boolean = true,
    val showPremiumStrip: Boolean = true,
    val statusChip: String = "READY",
    val accentColor: Int = Color.rgb(45, 125, 255),
) {
    /**
     * Returns a copy with only secondaryText changed; null clears it.
     */
    fun withSecondaryText(value: String?): HomeUiModel = copy(secondaryText = value)
}
