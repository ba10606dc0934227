/*
 * Pairs a preparation time with a connection time that may be null.
 */
package app.tasks2

data class Durations(
    val preparationMs: Long,
    val connectionMs: Long?
)
