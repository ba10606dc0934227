package app.config

/**
 * localeCountry is the only field that can be null; the optional ones default to empty.
 */
data class RegionSignals(
    val simCountryIso: String,
    val networkCountryIso: String,
    val simOperatorMcc: String = "",
    val networkOperatorMcc: String = "",
    val timezoneRegion: String = "",
    val localeCountry: String?,
    val debugOverrideCountryIso: String = "",
)
