/*
 * Groups a success flag, node ids, optional telemetry context, batch number and trigger string
 * into one value.
 */
package app.config

internal data class NodePingEventBatch(
    @JvmField val success: Boolean,
    @JvmField val nodeIds: List<String>,
    @JvmField val nodeContext: NodeTelemetryContext?,
    @JvmField val batch: Int,
    @JvmField val pingTrigger: String,
)
