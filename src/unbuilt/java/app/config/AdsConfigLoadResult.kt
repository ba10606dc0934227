package app.config

/**
 * Only raw may be null; the source and fetch id are always set.
 */
data class AdsConfigLoadResult(
    val raw: String?,
    val inputSource: String,
    val fetchId: String
)
