/*
 * A continuation that moves through label states. The first resumption rethrows any failure, sets
 * label to 1 and calls block with the receiver, passing itself as the continuation. The next
 * resumption sets label to 2 and returns its value or rethrows it. Any later resumption only logs
 * and returns null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import app.dispatch3.MultiTypeHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Like ScopedSuspendCoroutine, but bound to an explicit coroutine context.
internal class ScopedSuspendCoroutineWithContext(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: (Continuation<Any?>, Continuation<Any?>) -> Any?,
    private val receiver: Continuation<Any?>,
) : ContinuationImpl(completion, context) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            if (label == 1) {
                label = 2
                return result.getOrThrow()
            }
            MultiTypeHandler.log("This coroutine had already completed")
            return null
        }
        label = 1
        // A failed first resumption throws here after label is already 1, so block never runs.
        result.getOrThrow()
        return block.invoke(receiver, this)
    }
}
