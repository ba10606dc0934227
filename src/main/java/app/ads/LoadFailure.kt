/*
 * The failure outcome of a load: the reason, the last source if there was one, and whether a
 * request failed.
 */
package app.ads

import ads.AdSourceConfig

data class LoadFailure(
    @JvmField val reason: String,
    @JvmField val source: AdSourceConfig?,
    @JvmField val failedRequest: Boolean
) : LoadResult {
    override fun toString(): String =
        "Failure(reason=$reason, source=$source, failedRequest=$failedRequest)"
}
