package ads.loader

import kotlin.jvm.internal.Ref
import yads.cd1
import yads.je1
import yads.st
import yads.zx2

/** Forwards a result to [cd1]; [kind] tells which result type arrives. */
class AdResultCallback(val session: Ref.ObjectRef<je1?>, val handler: je1, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            cd1.a(session, handler, value as st)
        }
        else -> {
            cd1.a(session, handler, value as zx2)
        }
    }
}
