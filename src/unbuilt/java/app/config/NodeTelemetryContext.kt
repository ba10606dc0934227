package app.config

/**
 * The version and revision are nullable, so an absent value stays distinct from zero.
 */
internal data class NodeTelemetryContext(
    val nodeConfigVersion: Long?,
    val configSource: String,
    val inventoryRevision: Long?,
)
