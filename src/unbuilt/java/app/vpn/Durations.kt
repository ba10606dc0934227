/*
 * Pairs a preparation duration with a connection duration that may be null.
 */
package app.vpn

data class Durations(
    val preparationMs: Long,
    val connectionMs: Long?,
)
