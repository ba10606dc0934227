package app.review

import app.analytics.AnalyticsTracker
import com.zero.ping.vpn.ZeroPingApplication

/** Two-argument function whose behaviour is selected by [kind]. */
class ReviewLambdaDispatcher(
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Kinds 0, 1 and 16 return Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val name = p1 as String
                val params = p2 as Map<String, Any?>
                AnalyticsTracker.INSTANCE.logEvent(name, params)
            }
            16 -> {
                val name = p1 as String
                val params = p2 as Map<String, Any?>
                ZeroPingApplication.startupState
                AnalyticsTracker.INSTANCE.logEvent(name, params)
            }
        }
        return Unit
    }
}
