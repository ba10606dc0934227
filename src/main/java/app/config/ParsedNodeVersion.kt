/*
 * Pairs a nullable Long value with a quality string; both fields take part in equality and
 * hashing.
 */
package app.config

internal data class ParsedNodeVersion(
    val value: Long?,
    val quality: String,
)
