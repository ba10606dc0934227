/*
 * For kind 0, passes a no-argument callback and a one-argument callback to
 * MainActivity.showReviewRating and returns Unit; any other kind throws IllegalArgumentException.
 */
package app.ui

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
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
