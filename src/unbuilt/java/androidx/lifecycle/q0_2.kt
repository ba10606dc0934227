package androidx.lifecycle

import android.view.View
import com.zero.ping.vpn.R
import kotlin.jvm.internal.Lambda

/** 0: returns the parent view; otherwise the lifecycle owner tagged on the view. */
class q0_2(
    arity: Int,
    @JvmField val i: Int
) : Lambda<Any?>(arity), (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        val view = it as View
        return when (i) {
            // A parent that is not a View yields null, which ends a walk up the tree.
            0 -> view.parent as? View
            else -> view.getTag(R.id.view_tree_lifecycle_owner) as? LifecycleOwner
        }
    }

    companion object {
        /**
         * j steps to the parent view, and k reads the tagged lifecycle owner.
         */
        @JvmField
        val j = q0_2(1, 0)

        @JvmField
        val k = q0_2(1, 1)
    }
}
