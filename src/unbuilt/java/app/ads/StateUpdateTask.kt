package app.ads

import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.v0_2
import kotlin.jvm.internal.Ref

/**
 * Refs are shared objects, so values written during loading are seen by other tasks holding the
 * same refs.
 */
internal class StateUpdateTask(
    private val guard: nf,
    private val config: AdActionConfig,
    private val timeoutMillis: Long,
    private val resultRef: Ref.ObjectRef<AdSource?>,
    private val flagRef: Ref.BooleanRef,
    private val countRef: Ref.IntRef,
    private val groupMap: LinkedHashMap<Int, List<AdSlotConfig>>,
    private val owner: PremiumCoroutine,
    private val adHolder: v0_2,
    private val force: Boolean,
    private val onResult: (LoadResult) -> Unit,
    private val onComplete: (Any?, Any?) -> Unit
) : Runnable {
    /**
     * Starts PremiumCoroutine.loadAtIndex at index 0, passing every captured argument through
     * unchanged.
     */
    override fun run() {
        PremiumCoroutine.loadAtIndex(
            guard,
            config,
            timeoutMillis,
            resultRef,
            flagRef,
            countRef,
            groupMap,
            owner,
            adHolder,
            force,
            onResult,
            onComplete,
            0
        )
    }
}
