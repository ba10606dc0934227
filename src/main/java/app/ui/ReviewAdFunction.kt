package app.ui

import com.zero.ping.vpn.ui.MainActivity

class ReviewAdFunction(
    val kind: Int,
    private val receiver: Any,
) : (Any?) -> Any? {
    /**
     * Kinds 0 and 1 return the call's result, and kind 2 returns Unit. A null value fails its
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
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
