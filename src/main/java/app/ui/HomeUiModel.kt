/*
 * Immutable snapshot of the home screen's texts, enabled state and visibility flags. Only the
 * first five fields are required; the rest default to empty route texts, both strips shown, a
 * "READY" chip and an rgb(45, 125, 255) accent.
 */
package app.ui

import android.graphics.Color

data class HomeUiModel(
    val state: OrbState,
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
)
