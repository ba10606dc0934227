/*
 * Acts as a one-argument function whose body is chosen by kind. Kinds 0 and 1 return the Boolean
 * results of canShowAd and canShowReview. Kind 2 and any other kind make a call and return Unit.
 * The argument is cast to the type each kind needs.
 */
package app.dispatch3

import com.zero.ping.vpn.ui.MainActivity

class MainActivityBooleanCallback(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.j_2(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(value: Any?): Any =
        when (kind) {
            0 -> (receiver as MainActivity).canShowAd(value as Boolean)
            1 -> (receiver as MainActivity).canShowReview(value as Boolean)
            2 -> {
                (receiver as MainActivity).showDebugReviewResult(value as String)
                Unit
            }
            else -> {
                (receiver as lb.d1_2).k(value as Throwable)
                Unit
            }
        }
}
