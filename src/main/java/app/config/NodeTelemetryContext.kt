/*
 * Holds a required config source string with nullable config version and inventory revision
 * numbers.
 */
package app.config

internal data class NodeTelemetryContext(
    @JvmField val nodeConfigVersion: Long?,
    @JvmField val configSource: String,
    @JvmField val inventoryRevision: Long?,
)
