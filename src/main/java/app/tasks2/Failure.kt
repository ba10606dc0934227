/*
 * A VpnResult case carrying an error type, message and duration in milliseconds.
 */
package app.tasks2

internal data class Failure(
    val errorType: String,
    val message: String,
    val durationMs: Long
) : VpnResult()
