package app.config

class IteratorRef(
    arity: Int,
    owner: Class<*>,
    name: String,
    descriptor: String,
    flags: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, owner, name, descriptor, flags), (Any?) -> Any? {
    /**
     * A null receiver, or one that is not a Sequence, makes the cast throw.
     */
    override fun invoke(receiver: Any?): Any? = (receiver as Sequence<*>).iterator()

    companion object {
        // One shared instance, so callers reuse the same reference to Sequence.iterator().
        @JvmField
        val ITERATOR_REF = IteratorRef(
            1,
            Sequence::class.java,
            "iterator",
            "iterator()Ljava/util/Iterator;",
            0,
        )
    }
}
