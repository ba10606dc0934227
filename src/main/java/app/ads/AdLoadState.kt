package app.ads

import ads.AdSourceConfig
import ads.AdTrace
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One SDK load that several requests share until [deadline] (elapsed time).
 */
class AdLoadState(
    val source: AdSourceConfig,
    val deadline: Long,
    var sourceSelector: (AdSourceConfig, Boolean) -> String?,
    val trace: AdTrace,
    mode: String,
) {
    @JvmField
    val loadIdentity = AdLoadIdentity(mode)
    /**
     * Set once the load is completed. Atomic so completion can be claimed from different threads.
     */
    val cancelled = AtomicBoolean(false)
    /**
     * The listeners of the requests sharing this load, by request id, in insertion order.
     */
    @JvmField
    val extras = LinkedHashMap<Long, (Boolean, Boolean) -> Unit>()
    var onCancel: (() -> Any?)? = null
    var adLoader: Runnable? = null
    /** Completed. */
    @JvmField
    var isShown = false
    /** Started by the queue (SDK initialization). */
    var isFinished = false
    /** The SDK load itself started. */
    var isLoading = false
}
