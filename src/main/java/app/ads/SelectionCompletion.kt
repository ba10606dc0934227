package app.ads

import ads.AdRequestHandle
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace
import ads.LoadedConfig
import kotlin.jvm.internal.Ref

/**
 * Runs once per source in a batch. The last one to report either picks a weighted source among the
 * cached, eligible results or moves on to index + 1.
 */
class SelectionCompletion(
    private val request: AdRequestHandle,
    private val attempts: Ref.IntRef,
    private val results: ArrayList<AdSourceConfig>,
    private val sourceEntry: AdSourceConfig,
    private val failedRequest: Ref.BooleanRef,
    private val remaining: Ref.IntRef,
    private val scheduler: AdSourceScheduler,
    private val forPreload: Boolean,
    private val index: Int,
    private val checkSourceSelection: (AdSourceConfig, Boolean) -> String?,
    private val trace: AdTrace,
    private val onAdReady: (LoadResult) -> Any?,
    private val config: AdActionConfig,
    private val deadline: Long,
    private val lastSource: Ref.ObjectRef<AdSourceConfig?>,
    private val loadedConfigs: LinkedHashMap<String, LoadedConfig>,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(
        adReady: Boolean,
        failed: Boolean,
    ) {
        // Once request.cancelled is set, further reports change no counters.
        if (!request.cancelled) {
            attempts.element -= 1
            if (adReady) {
                results += sourceEntry
            }
            failedRequest.element = failedRequest.element || failed
            remaining.element -= 1
            // Only the last report of the batch decides the outcome.
            if (remaining.element == 0) {
                // Keep only sources that have a cached ad and pass the selection rules.
                val eligible = results
                    .filter { entry ->
                        scheduler.cachedAds[entry.slot.buildKey()] != null &&
                            scheduler.checkSelection(checkSourceSelection, trace, entry, forPreload) == null
                    }
                if (eligible.isNotEmpty()) {
                    val selected = scheduler.pickWeighted(ArrayList(eligible))
                    val cached = scheduler.cachedAds.getValue(selected.slot.buildKey())
                    // A preload leaves the ad cached. A real load removes it so it is handed out
                    // once.
                    if (!forPreload) {
                        scheduler.cachedAds.remove(selected.slot.buildKey())
                    }
                    val payload = LoadSuccess(selected, cached.ad, cached.load)
                    // Checked again right before delivery, so onAdReady runs only while
                    // request.cancelled is false.
                    if (!request.cancelled) {
                        request.cancel()
                        onAdReady(payload)
                    }
                } else {
                    // No eligible ad means the next index is tried with the same shared counters.
                    scheduler.tryLoadSources(
                        request,
                        config,
                        deadline,
                        lastSource,
                        failedRequest,
                        attempts,
                        loadedConfigs,
                        trace,
                        forPreload,
                        onAdReady,
                        checkSourceSelection,
                        index + 1,
                    )
                }
            }
        }
    }
}
