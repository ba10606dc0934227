/*
 * Wraps a VerificationError reason and a message as a NodeRefreshResult whose string form is
 * labeled Failure.
 */
package app.config

data class ProbeFailure(
    @JvmField val reason: VerificationError,
    @JvmField val message: String,
) : NodeRefreshResult() {
    override fun toString(): String = "Failure(reason=$reason, message=$message)"
}
