package app.ads

import ads.AdRequestHandle
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace
import ads.LoadedConfig
import kotlin.jvm.internal.Ref

/**
 * Runs once per source in a batch. The last one to report either picks a weighted source among the
 * cached, eligible results or moves on to retryIndex + 1.
 */
class SelectionCompletion(
    private val loadState: AdRequestHandle,
    private val pendingCounter: Ref.IntRef,
    private val results: ArrayList<AdSourceConfig>,
    private val sourceEntry: AdSourceConfig,
    private val failedRequest: Ref.BooleanRef,
    private val remainingCounter: Ref.IntRef,
    private val scheduler: AdSourceScheduler,
    private val isPreload: Boolean,
    private val retryIndex: Int,
    private val selector: (AdSourceConfig, Boolean) -> String?,
    private val trace: AdTrace,
    private val onComplete: (LoadResult) -> Any?,
    private val action: AdActionConfig,
    private val delayMs: Long,
    private val tracker: Ref.ObjectRef<AdSourceConfig?>,
    private val pendingSources: LinkedHashMap<String, LoadedConfig>,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(
        adReady: Boolean,
        failed: Boolean,
    ) {
        // Once loadState.cancelled is set, further reports change no counters.
        if (!loadState.cancelled) {
            pendingCounter.element -= 1
            if (adReady) {
                results += sourceEntry
            }
            failedRequest.element = failedRequest.element || failed
            remainingCounter.element -= 1
            // Only the last report of the batch decides the outcome.
            if (remainingCounter.element == 0) {
                // Keep only sources that have a cached ad and pass the selection rules.
                val eligible = results
                    .filter { entry ->
                        scheduler.cachedAds[entry.slot.buildKey()] != null &&
                            scheduler.checkSelection(selector, trace, entry, isPreload) == null
                    }
                if (eligible.isNotEmpty()) {
                    val selected = scheduler.pickWeighted(ArrayList(eligible))
                    val cached = scheduler.cachedAds.getValue(selected.slot.buildKey())
                    // A preload leaves the ad cached. A real load removes it so it is handed out
                    // once.
                    if (!isPreload) {
                        scheduler.cachedAds.remove(selected.slot.buildKey())
                    }
                    val payload = LoadSuccess(selected, cached.ad, cached.load)
                    // Checked again right before delivery, so onComplete runs only while
                    // loadState.cancelled is false.
                    if (!loadState.cancelled) {
                        loadState.cancel()
                        onComplete(payload)
                    }
                } else {
                    // No eligible ad means the next index is tried with the same shared counters.
                    scheduler.tryLoadSources(
                        loadState,
                        action,
                        delayMs,
                        tracker,
                        failedRequest,
                        pendingCounter,
                        pendingSources,
                        trace,
                        isPreload,
                        onComplete,
                        selector,
                        retryIndex + 1,
                    )
                }
            }
        }
    }
}
