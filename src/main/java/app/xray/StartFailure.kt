/*
 * Failed start outcome, carrying an error type, a message and an optional cause.
 */
package app.xray

internal data class StartFailure(
    val errorType: String,
    val message: String,
    val throwable: Throwable?
) : StartOutcome() {
    override fun toString(): String =
        "Failure(errorType=$errorType, message=$message, throwable=$throwable)"
}
