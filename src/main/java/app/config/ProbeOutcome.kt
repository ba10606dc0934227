package app.config

/**
 * Result of a Config API fetch: ProbeSuccess or ProbeFailure2.
 */
sealed class ProbeOutcome
