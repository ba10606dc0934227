/*
 * Wraps one call to AdSourceScheduler.tryLoadSources as a Runnable, so the call can be posted or
 * queued and run later. The last source, the failed-request flag and the attempts count are held
 * in Ref cells, and the map of loaded configs is passed by reference. Because of this, anything
 * tryLoadSources writes into them is seen by every other holder of the same objects. The results
 * go back to the caller through onAdReady.
 */
package app.ads

import ads.AdRequestHandle
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace
import ads.LoadedConfig
import kotlin.jvm.internal.Ref

class StateUpdateTask(
    private val request: AdRequestHandle,
    private val config: AdActionConfig,
    private val deadline: Long,
    private val lastSource: Ref.ObjectRef<AdSourceConfig?>,
    private val failedRequest: Ref.BooleanRef,
    private val attempts: Ref.IntRef,
    private val loadedConfigs: LinkedHashMap<String, LoadedConfig>,
    private val owner: AdSourceScheduler,
    private val trace: AdTrace,
    private val forPreload: Boolean,
    private val onAdReady: (LoadResult) -> Any?,
    private val checkSourceSelection: (AdSourceConfig, Boolean) -> String?
) : Runnable {
    /**
     * Starts AdSourceScheduler.tryLoadSources at index 0, passing every captured argument through
     * unchanged.
     */
    override fun run() {
        owner.tryLoadSources(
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
            0
        )
    }
}
