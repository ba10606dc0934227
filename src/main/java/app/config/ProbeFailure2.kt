/*
 * Holds a failed outcome with its reason, message and optional HTTP status.
 */
package app.config

data class ProbeFailure2(
    @JvmField val reason: VerificationError,
    @JvmField val message: String,
    @JvmField val httpStatusCode: Int? = null,
) : ProbeOutcome() {
    /**
     * Printed as "Failure(...)" instead of the class name.
     */
    override fun toString(): String =
        "Failure(reason=$reason, message=$message, httpStatusCode=$httpStatusCode)"
}
