/*
 * Outcome of stopping the core: a success flag, a message and an optional cause.
 */
package app.xray

data class CoreStopResult(
    val success: Boolean,
    val message: String,
    val throwable: Throwable?
)
