// ReviewRatingFunction kind 1 (kotlinx.serialization internal), cut from app/ui/ReviewRatingFunction.kt; not compiled.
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
