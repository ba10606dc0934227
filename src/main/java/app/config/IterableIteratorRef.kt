/*
 * Wraps Iterable.iterator() as a one-argument function reference with reflection metadata. invoke
 * casts its argument to java.lang.Iterable, so null or a non-Iterable throws. ITERATOR_REF is one
 * shared instance.
 */
package app.config

class IterableIteratorRef(
    arity: Int,
    owner: Class<*>,
    name: String,
    descriptor: String,
    flags: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, owner, name, descriptor, flags), (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? = (receiver as java.lang.Iterable<*>).iterator()

    companion object {
        @JvmField
        val ITERATOR_REF = IterableIteratorRef(
            1,
            java.lang.Iterable::class.java,
            "iterator",
            "iterator()Ljava/util/Iterator;",
            0,
        )
    }
}
