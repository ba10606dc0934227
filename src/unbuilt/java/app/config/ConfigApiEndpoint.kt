package app.config

/**
 * url is required, but source is nullable.
 */
data class ConfigApiEndpoint(
    val url: String,
    val source: String?,
)
