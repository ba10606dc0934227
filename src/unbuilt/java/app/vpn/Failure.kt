/*
 * Records a failed verification as an error type, message and duration, and hashes and prints all
 * three fields.
 */
package app.vpn

data class Failure(
    val errorType: String,
    val message: String,
    val durationMs: Long,
) : VerificationResult() {
    override fun hashCode(): Int = (durationMs.hashCode() * 31 + errorType.hashCode()) * 31 + message.hashCode()

    override fun toString(): String = "Failure(durationMs=$durationMs, errorType=$errorType, message=$message)"
}
