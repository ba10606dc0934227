package app.ads

/**
 * Outcome of one ad request: [LoadSuccess] with the ad to show, or [LoadFailure].
 */
sealed interface LoadResult
