/*
 * Supplies the current wall-clock time in epoch milliseconds, boxed as Any, at each call.
 */
package app.review

object CurrentTimeFunction : () -> Any {
    override fun invoke(): Any = System.currentTimeMillis()
}
