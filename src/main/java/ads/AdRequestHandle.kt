package ads

/**
 * A cancellable ad request. [cancel] marks it done and runs its cancel actions once; an action
 * added after that is run by its owner at once.
 */
class AdRequestHandle {
    @JvmField
    var cancelled = false

    @JvmField
    val cancelActions = ArrayList<() -> Any?>()

    /** Ids of the listeners this request keeps on shared loads, by slot key. */
    @JvmField
    val requestIds = LinkedHashMap<String, MutableSet<Long>>()

    fun cancel() {
        if (cancelled) return
        cancelled = true
        val actions = cancelActions.toList()
        cancelActions.clear()
        actions.forEach { it() }
    }
}
