package app.analytics

import app.config.NodeTelemetryContext

/**
 * What one ping_result counter is kept per: a change in any field starts a new counter.
 */
internal data class PingKey(
    @JvmField val nodeId: String,
    @JvmField val telemetry: NodeTelemetryContext?,
    @JvmField val pingTrigger: String,
    @JvmField val sampleRate: Double,
    @JvmField val networkOperator: String,
)
