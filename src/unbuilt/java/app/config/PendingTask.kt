package app.config

import java.util.concurrent.FutureTask

/**
 * future is lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
 */
class PendingTask(val owner: Any) {
    lateinit var future: FutureTask<*>
    var retryCount = 0
    var cancelled = false
    val resultHolder = ProbeScope<HandlerResult?>()
}
