/*
 * Gathers country hints from the SIM, network, timezone, locale and a debug override; only
 * localeCountry may be null.
 */
package app.config

data class RegionSignals(
    @JvmField val simCountryIso: String,
    @JvmField val networkCountryIso: String,
    @JvmField val simOperatorMcc: String = "",
    @JvmField val networkOperatorMcc: String = "",
    @JvmField val timezoneRegion: String = "",
    @JvmField val localeCountry: String?,
    @JvmField val debugOverrideCountryIso: String = "",
)
