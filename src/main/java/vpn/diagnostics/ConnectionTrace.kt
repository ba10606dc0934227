package vpn.diagnostics

import android.util.Log

/**
 * Stage tracing for config requests and node probes: each traced stage runs its action and is
 * logged with its duration.
 */
object ConnectionTrace {
    private const val TAG = "ConnectionTrace"

    /** The trace of the current thread; none is started by this build. */
    @JvmField
    val traceHolder = ThreadLocal<Any?>()

    @JvmStatic
    fun trace(stageName: String, detail: String, action: () -> Any?): Any? {
        val startedAt = System.nanoTime()
        try {
            return action()
        } finally {
            Log.d(TAG, "$stageName $detail durationMs=${(System.nanoTime() - startedAt) / 1_000_000}")
        }
    }

    @JvmStatic
    fun timed(stageName: String, detail: String, action: () -> Any?): Any? = trace(stageName, detail, action)

    @JvmStatic
    fun recordEvent(name: String, detail: String) {
        Log.d(TAG, "$name $detail")
    }

    @JvmStatic
    fun log(name: String, detail: String) = recordEvent(name, detail)
}
