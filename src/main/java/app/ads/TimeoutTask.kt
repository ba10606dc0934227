package app.ads

import ads.AdRequestHandle
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace
import kotlin.jvm.internal.Ref

class TimeoutTask(
    private val countRef: Ref.IntRef,
    private val resultRef: Ref.ObjectRef<AdSourceConfig?>,
    private val flagRef: Ref.BooleanRef,
    private val onComplete: (AdSourceConfig, Boolean) -> String?,
    private val owner: AdSourceScheduler,
    private val adObject: AdTrace,
    private val timeoutGuard: AdRequestHandle,
    private val onResult: (LoadResult) -> Any?
) : Runnable {
    /**
     * Always builds a "timeout" failure carrying whichever source was recorded so far.
     */
    override fun run() {
        var noSourcePicked = false
        // A source is only picked when countRef is positive and one was recorded; a null pick
        // marks the failure as a failed request.
        if (countRef.element > 0) {
            val src = resultRef.element
            if (src != null) {
                val picked = owner.checkSelection(
                    onComplete,
                    adObject,
                    src,
                    true
                )
                if (picked == null) {
                    noSourcePicked = true
                }
            }
        }
        val result = LoadFailure("timeout", resultRef.element, flagRef.element || noSourcePicked)
        // checkSelection has already run even when this check then suppresses the report.
        if (timeoutGuard.cancelled) return
        timeoutGuard.cancel()
        onResult(result)
    }
}
