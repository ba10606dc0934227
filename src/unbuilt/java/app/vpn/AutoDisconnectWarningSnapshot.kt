/*
 * Immutable value holding two ids, a reason string and a Long deadline; equality and hashing
 * compare all four fields.
 */
package app.vpn

data class AutoDisconnectWarningSnapshot(
    val sessionId: String,
    val warningId: String,
    val reason: String,
    val deadlineElapsedMs: Long
)
