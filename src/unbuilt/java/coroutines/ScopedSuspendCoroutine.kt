@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import app.dispatch3.MultiTypeHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

// Calls the block with its receiver on the first resumption and hands back the result on the second.
internal class ScopedSuspendCoroutine(
    private val block: (Continuation<Any?>, Continuation<Any?>) -> Any?,
    completion: Continuation<Any?>,
    private val receiver: Continuation<Any?>,
) : RestrictedContinuationImpl(completion) {
    /**
     * 0 before the block runs, 1 while its result is awaited, 2 once finished.
     */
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
        // A failure passed in at the start is thrown before the block runs.
        result.getOrThrow()
        // The block gets this object as its continuation, so its result arrives through the label
        // 1 branch.
        return block.invoke(receiver, this)
    }
}
