/*
 * Wraps one no-argument call that kind selects. Kinds 0 and 1 test whether the current thread's
 * name starts with one of two background-thread prefixes, and kind 2 reports whether the caller is
 * off the main thread. The other kinds act on the receiver: they release a delegate, evaluate
 * rules, read a status or cancel a session scope.
 */
package app.threads

import adcore.RuleEvaluator
import adcore.StatusSource
import android.os.Looper
import errors.Cancellations
import mediation.LoaderHandle
import session.SessionJob
import session.SessionScopes
import text.StringChecks

/** Bound call on [receiver]; [kind] selects which one is made. */
class ThreadCheckFunction(
    private val receiver: Any?,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return StringChecks.startsWith(Thread.currentThread().name, "Firebase Background Thread #", false)
            1 -> return StringChecks.startsWith(
                Thread.currentThread().name,
                "Firebase Blocking Thread #",
                false
            )

            // True on any thread other than the main looper's thread.
            2 -> return !Looper.getMainLooper().isCurrentThread

            3 -> {
                val manager = receiver as LoaderHandle
                manager.delegate.release()
                return Unit
            }

            4 -> {
                val analytics = receiver as RuleEvaluator
                val pattern = RuleEvaluator.PATTERN
                return analytics.evaluate()
            }

            5 -> return (receiver as StatusSource).current()

            else -> {
                // Every kind outside 0 to 5 cancels the receiver's scope with a cancellation
                // carrying the message "cancel", then returns Unit.
                SessionScopes.cancel((receiver as SessionJob).scope, Cancellations.create("cancel"))
                return Unit
            }
        }
    }
}
