/*
 * Implements a zero-argument bound function reference whose body is chosen by kind: kinds 0 to 2
 * report which thread is running, and the rest call a method on the receiver.
 */
package app.threads

import android.os.Looper
import kotlin.jvm.internal.j_2
import app.ads.q0_2
import ads.adapters.l_2
import ads.adapters.r_2

/**
 * Bound function reference whose body is selected by [kind].
 */
@Suppress("unused")
class ThreadNameFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : j_2(arity, receiver, owner, name, signature, flags), () -> Any? {

    /**
     * Kinds 0 and 1 match any thread whose name begins with the given prefix; kind 2 is true
     * everywhere except the main looper thread; kind 3 and the else branch return Unit.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> Thread.currentThread().name.startsWith("Firebase Background Thread #")
        1 -> Thread.currentThread().name.startsWith("Firebase Blocking Thread #")
        2 -> !Looper.getMainLooper().isCurrentThread
        3 -> { (receiver as q0_2).a.c(); Unit }
        4 -> (receiver as l_2).g()
        5 -> (receiver as r_2).g()
        else -> { w9.l_2.c((receiver as w9.k_2).a, mc.l_2.C("cancel")); Unit }
    }
}
