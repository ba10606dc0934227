/*
 * Holds raw ads config text, possibly null, with its source and fetch id.
 */
package app.config

data class AdsConfigLoadResult(
    @JvmField val raw: String?,
    @JvmField val inputSource: String,
    @JvmField val fetchId: String
)
