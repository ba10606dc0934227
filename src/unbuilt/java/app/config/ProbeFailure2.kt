package app.config

data class ProbeFailure2<C : NodeConfigHolder<C>>(
    val reason: VerificationError,
    val message: String,
    val httpStatusCode: Int? = null,
) : ProbeOutcome<C>() {
    /**
     * Prints Failure rather than the data class name ProbeFailure2.
     */
    override fun toString(): String =
        "Failure(reason=$reason, message=$message, httpStatusCode=$httpStatusCode)"
}
