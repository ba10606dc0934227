package app.ads

import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.v0_2
import kotlin.jvm.internal.Ref

/**
 * Runs once per source in a batch. The last one to report either picks a weighted source among the
 * cached, eligible results or moves on to retryIndex + 1.
 */
internal class SelectionCompletion(
    private val loadState: nf,
    private val pendingCounter: Ref.IntRef,
    private val results: ArrayList<AdSourceConfig>,
    private val sourceEntry: AdSourceConfig,
    private val anySucceeded: Ref.BooleanRef,
    private val remainingCounter: Ref.IntRef,
    private val scheduler: AdSourceScheduler,
    private val isPreload: Boolean,
    private val retryIndex: Int,
    private val selector: (AdSourceConfig, Boolean) -> String?,
    private val trace: v0_2,
    private val onComplete: (LoadSuccess) -> Unit,
    private val action: AdActionConfig,
    private val delayMs: Long,
    private val tracker: Ref.ObjectRef<BaseAdNativeTracker>,
    private val pendingSources: LinkedHashMap<String, CachedAd>,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // p1 is the billing result and p2 the loaded flag, the reverse of their use order.
        val hasLoadedAd = p2 as Boolean
        val billingSuccess = p1 as Boolean
        // Once loadState.c is set, further reports change no counters.
        if (!loadState.c) {
            pendingCounter.element -= 1
            if (billingSuccess) {
                results += sourceEntry
            }
            anySucceeded.element = anySucceeded.element || hasLoadedAd
            remainingCounter.element -= 1
            // Only the last report of the batch decides the outcome.
            if (remainingCounter.element == 0) {
                // Keep only sources that have a cached ad and pass the selection rules.
                val eligible = results
                    .filter { entry ->
                        scheduler.cache[entry.adUnit.buildKey()] != null &&
                            AdSourceScheduler.selectSource(
                                allSources = selector,
                                scheduler = scheduler,
                                trace = trace,
                                entry = entry,
                                isPreload = isPreload,
                            ) == null
                    }
                if (eligible.isNotEmpty()) {
                    val selected = scheduler.pickWeighted(eligible)
                    val cached = scheduler.cache.getValue(selected.adUnit.buildKey())
                    // A preload leaves the ad cached. A real load removes it so it is handed out
                    // once.
                    if (!isPreload) {
                        scheduler.cache.remove(selected.adUnit.buildKey())
                    }
                    val payload = LoadSuccess(selected, cached.ad, cached.load)
                    // Checked again right before delivery, so onComplete runs only while
                    // loadState.c is false.
                    if (!loadState.c) {
                        loadState.c()
                        onComplete(payload)
                    }
                } else {
                    // No eligible ad means the next index is tried with the same shared counters.
                    AdSourceScheduler.loadAtIndex(
                        loadState = loadState,
                        action = action,
                        effectiveLoadTimeout = delayMs,
                        tracker = tracker,
                        anySucceeded = anySucceeded,
                        pendingCount = pendingCounter,
                        pendingSources = pendingSources,
                        scheduler = scheduler,
                        trace = trace,
                        isPreload = isPreload,
                        onComplete = onComplete,
                        selector = selector,
                        index = retryIndex + 1,
                    )
                }
            }
        }
        return Unit
    }
}
