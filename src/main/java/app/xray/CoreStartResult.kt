/*
 * Start outcome; the message-only constructor records success with no throwable.
 */
package app.xray

data class CoreStartResult(
    val success: Boolean,
    val message: String,
    val throwable: Throwable?
) {
    constructor(message: String) : this(true, message, null)
}
