package app.ads

import com.google.android.gms.internal.ads.v0_2
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class AdLoadState(
    val source: AdSourceConfig,
    val startTime: Long,
    var callback: SourceSelectionFunction,
    val trace: v0_2,
    placement: String,
) {
    val identity = AdLoadIdentity(placement)
    /**
     * Atomic so cancellation can be set and read from different threads.
     */
    val cancelled = AtomicBoolean(false)
    /**
     * Keeps sources in insertion order.
     */
    val pendingSources = LinkedHashMap<String, CachedAd>()
    var cancelTask: (() -> Unit)? = null
    var listener: Any? = null
    var finished = false
    var started = false
    var destroyed = false
}
