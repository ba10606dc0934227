package app.ads

import ads.AdRequestHandle
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace
import ads.LoadedConfig
import kotlin.jvm.internal.Ref

/**
 * Refs are shared objects, so values written during loading are seen by other tasks holding the
 * same refs.
 */
class StateUpdateTask(
    private val guard: AdRequestHandle,
    private val config: AdActionConfig,
    private val timeoutMillis: Long,
    private val resultRef: Ref.ObjectRef<AdSourceConfig?>,
    private val flagRef: Ref.BooleanRef,
    private val countRef: Ref.IntRef,
    private val groupMap: LinkedHashMap<String, LoadedConfig>,
    private val owner: AdSourceScheduler,
    private val adHolder: AdTrace,
    private val force: Boolean,
    private val onResult: (LoadResult) -> Any?,
    private val onComplete: (AdSourceConfig, Boolean) -> String?
) : Runnable {
    /**
     * Starts AdSourceScheduler.tryLoadSources at index 0, passing every captured argument through
     * unchanged.
     */
    override fun run() {
        owner.tryLoadSources(
            guard,
            config,
            timeoutMillis,
            resultRef,
            flagRef,
            countRef,
            groupMap,
            adHolder,
            force,
            onResult,
            onComplete,
            0
        )
    }
}
