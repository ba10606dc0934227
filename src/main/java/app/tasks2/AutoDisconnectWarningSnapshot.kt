/*
 * Immutable copy of one auto-disconnect warning's identifiers, reason and deadline.
 */
package app.tasks2

data class AutoDisconnectWarningSnapshot(
    val sessionId: String,
    val warningId: String,
    val reason: String,
    val deadlineElapsedMs: Long
)
