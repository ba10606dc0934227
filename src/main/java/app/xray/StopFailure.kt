/*
 * Failed stop outcome; toString prints it as Failure with all three fields.
 */
package app.xray

internal data class StopFailure(
    val errorType: String,
    val message: String,
    val throwable: Throwable?
) : StopOutcome() {
    override fun toString(): String =
        "Failure(errorType=$errorType, message=$message, throwable=$throwable)"
}
