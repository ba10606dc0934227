package ads2

/** Outcome of an SDK initialization: [InitSuccess] or [InitFailure]. */
interface InitResult

object InitSuccess : InitResult {
    override fun toString() = "Success"
}
