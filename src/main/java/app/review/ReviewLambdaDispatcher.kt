/*
 * Adapts several two-argument callbacks to one function type, and the constructor's kind picks the
 * action. Kinds 0 and 16 cast the arguments to an event name and a parameter map and log them
 * through the analytics tracker. Kind 1 casts them to a Context and a probe scope and refreshes
 * nodes. Any other kind does nothing.
 */
package app.review

import android.content.Context
import app.analytics.AnalyticsTracker
import app.config.ProbeScope
import app.config.RemoteConfigManager
import com.zero.ping.vpn.ZeroPingApplication

/** Two-argument function whose behaviour is selected by [kind]. */
class ReviewLambdaDispatcher(
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val name = p1 as String
                val params = p2 as Map<String, Any?>
                AnalyticsTracker.INSTANCE.logEvent(name, params)
            }
            // The connection-failure monitor: a node refresh in the given probe scope.
            1 -> RemoteConfigManager.refreshNodes(
                p1 as Context,
                "connection_failure",
                null,
                p2 as ProbeScope
            )
            16 -> {
                val name = p1 as String
                val params = p2 as Map<String, Any?>
                ZeroPingApplication.startupState
                AnalyticsTracker.INSTANCE.logEvent(name, params)
            }
        }
        // Every kind returns Unit. A wrong argument type throws ClassCastException before the
        // action runs.
        return Unit
    }
}
