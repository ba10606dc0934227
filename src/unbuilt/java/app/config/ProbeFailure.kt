package app.config

data class ProbeFailure(
    val reason: VerificationError,
    val message: String,
) : NodePoolEvent() {
    /**
     * This custom toString prints only reason and message, under the name Failure.
     */
    override fun toString(): String = "Failure(reason=$reason, message=$message)"
}
