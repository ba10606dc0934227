package app.ads

import ads.AdRequestHandle
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace
import kotlin.jvm.internal.Ref

class TimeoutTask(
    private val attempts: Ref.IntRef,
    private val lastSource: Ref.ObjectRef<AdSourceConfig?>,
    private val failedRequest: Ref.BooleanRef,
    private val checkSourceSelection: (AdSourceConfig, Boolean) -> String?,
    private val owner: AdSourceScheduler,
    private val trace: AdTrace,
    private val request: AdRequestHandle,
    private val onAdReady: (LoadResult) -> Any?
) : Runnable {
    /**
     * Always builds a "timeout" failure carrying whichever source was recorded so far.
     */
    override fun run() {
        var lastSourceEligible = false
        // The last source is checked only when attempts is positive and one was recorded; if it
        // is still eligible, the failure is marked as a failed request.
        if (attempts.element > 0) {
            val src = lastSource.element
            if (src != null) {
                val skipReason = owner.checkSelection(
                    checkSourceSelection,
                    trace,
                    src,
                    true
                )
                if (skipReason == null) {
                    lastSourceEligible = true
                }
            }
        }
        val result = LoadFailure("timeout", lastSource.element, failedRequest.element || lastSourceEligible)
        // checkSelection has already run even when this check then suppresses the report.
        if (request.cancelled) return
        request.cancel()
        onAdReady(result)
    }
}
