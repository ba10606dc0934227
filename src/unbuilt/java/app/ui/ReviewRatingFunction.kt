// ReviewRatingFunction kind 1 (kotlinx.serialization internal) and else (a pending-pair latch that nothing in the app creates), cut from app/ui/ReviewRatingFunction.kt; not compiled.
import app.state.PendingPairResult
import app.json.p_2
import zb.e_2
            1 -> {
                val descriptor = first as e_2
                val index = (second as Number).toInt()
                val marker = receiver as p_2
                // Short-circuits, so i(index) is not called when j(index) is true. The result is
                // both stored in marker.b and returned.
                val result = !descriptor.j(index) && descriptor.i(index).c()
                marker.b = result
                result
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
