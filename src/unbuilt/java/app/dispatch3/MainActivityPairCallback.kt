/*
 * Acts as a two-argument function whose body, and the cast of its receiver, is chosen by kind.
 * Kind 0 opens the review rating with two callbacks, kind 1 computes a flag, and any other kind
 * delivers a pair of Booleans to a ResultLatch.
 */
package app.dispatch3

import ads.ResultLatch

import com.zero.ping.vpn.ui.MainActivity

class MainActivityPairCallback(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.j_2(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any =
        when (kind) {
            0 -> {
                (receiver as MainActivity).showReviewRating(
                    p1 as () -> Unit,
                    p2 as (Int) -> Unit,
                )
                Unit
            }
            1 -> {
                val descriptor = p1 as xb.e_2
                // Any Number is accepted, so a Long 3L becomes index 3.
                val index = (p2 as Number).toInt()
                val marker = receiver as bc.q_2
                // The flag is true only when j(index) is false and c() on i(index) is true. It is
                // stored on the marker and also returned.
                val flag = !descriptor.j(index) && descriptor.i(index).c()
                marker.b = flag
                flag
            }
            else -> {
                val first = p1 as Boolean
                val second = p2 as Boolean
                val latch = receiver as ResultLatch
                // The pair is stored before any waiting callback runs, so it is already readable
                // then. When no callback is waiting, it simply stays stored.
                latch.result = Pair(first, second)
                // A waiting callback is consumed once and receives the new result.
                latch.pending
                    ?.also { latch.pending = null }
                    ?.invoke(first, second)
                Unit
            }
        }
}
