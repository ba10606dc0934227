package app.state

/** A pair of results kept for a listener that may come later (ReviewRatingFunction). */
class PendingPairResult {
    var lastResult: Pair<Boolean, Boolean>? = null
    var pendingListener: ((Boolean, Boolean) -> Unit)? = null
}
