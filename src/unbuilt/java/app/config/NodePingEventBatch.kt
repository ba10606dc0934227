package app.config

/**
 * nodeContext is nullable, so a batch may carry no telemetry context.
 */
internal data class NodePingEventBatch(
    val success: Boolean,
    val nodeIds: List<String>,
    val nodeContext: NodeTelemetryContext?,
    val batch: Int,
    val pingTrigger: String,
)
