package app.ui

import com.zero.ping.vpn.ui.MainActivity
import nb.d1_2

class ReviewAdFunction(
    val kind: Int,
    private val receiver: Any,
) : (Any?) -> Any? {
    /**
     * Kinds 0 and 1 return the call's result, and the others return Unit. A null value fails its
     * cast.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> (receiver as MainActivity).canShowAd(value as Boolean)
            1 -> (receiver as MainActivity).canShowReview(value as Boolean)
            2 -> {
                (receiver as MainActivity).showDebugReviewResult(value as String)
                Unit
            }
            else -> {
                (receiver as d1_2).k(value as Throwable)
                Unit
            }
        }
    }
}
