package app.ads

internal data class LoadFailure(
    val reason: String,
    val source: AdSource?,
    val failedRequest: Boolean
) : LoadResult {
    /**
     * Prints every field under the name Failure rather than LoadFailure.
     */
    override fun toString(): String =
        "Failure(reason=$reason, source=$source, failedRequest=$failedRequest)"
}
