package app.config

import function.ParamAction

class IteratorRef(
    arity: Int,
    owner: Class<*>,
    name: String,
    descriptor: String,
    flags: Int
) : kotlin.jvm.internal.j_2(arity, owner, name, descriptor, flags), ParamAction {
    /**
     * A null receiver, or one that is not a ValueSequence, makes the cast throw.
     */
    override fun invoke(receiver: Any?): Any? = (receiver as ValueSequence).iterator()

    companion object {
        // One shared instance, so callers reuse the same reference to ValueSequence.iterator().
        @JvmField
        val ITERATOR_REF = IteratorRef(
            1,
            ValueSequence::class.java,
            "iterator",
            "iterator()Ljava/util/Iterator;",
            0,
        )
    }
}
