package app.config

import java.util.concurrent.FutureTask

/**
 * futureTask is lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
 */
class PendingTask(@JvmField val key: Any) {
    lateinit var futureTask: FutureTask<*>
    @JvmField var refCount = 0
    @JvmField var done = false
    @JvmField val completion = ProbeScope()
}
