package app.ui

import app.state.PendingPairResult
import com.zero.ping.vpn.ui.MainActivity

class ReviewRatingFunction(
    val kind: Int,
    private val receiver: Any,
) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                (receiver as MainActivity).showReviewRating(first as () -> Unit, second as (Any?) -> Unit)
                Unit
            }
            else -> {
                val uiFlowResult = first as Boolean
                val action = second as Boolean
                val actionResult = receiver as PendingPairResult
                actionResult.lastResult = Pair(uiFlowResult, action)
                actionResult.pendingListener?.let {
                    // Cleared before invoking, so the listener runs at most once and a listener
                    // set during the call is not wiped.
                    actionResult.pendingListener = null
                    it.invoke(uiFlowResult, action)
                }
                Unit
            }
        }
    }
}
