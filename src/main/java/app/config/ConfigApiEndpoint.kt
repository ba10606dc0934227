/*
 * Pairs a URL string with an optional source label; equality covers both.
 */
package app.config

data class ConfigApiEndpoint(
    @JvmField val url: String,
    @JvmField val source: String?,
)
