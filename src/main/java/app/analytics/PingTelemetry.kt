package app.analytics

import android.util.Log

/**
 * One node's ping outcome from a node refresh, counted in the ping_result aggregation.
 */
object PingTelemetry {
    @JvmStatic
    fun record(nodeId: String, outcome: String, source: String, at: Long, delayMs: Long?, errorType: String?) {
        Log.i("PingTelemetry", "node=$nodeId outcome=$outcome source=$source delayMs=$delayMs errorType=$errorType")
        AnalyticsTracker.INSTANCE.logPingResult(outcome == "success", listOf(nodeId), 1, at, null, source)
    }
}
