package app.vpn

import org.json.JSONObject

/**
 * Snapshot of one traffic session: its identifiers, start time, node, group, protocol and the byte
 * counts sent and received.
 */
data class TrafficSessionCheckpoint(
    val sessionId: String,
    val eventId: String,
    val startedAtEpochMillis: Long,
    val nodeId: String,
    val groupId: String,
    val protocol: String,
    val txBytes: Long,
    val rxBytes: Long,
) {
    /**
     * Writes every field under a snake_case key; startedAtEpochMillis is stored as started_at.
     */
    fun toJson(): JSONObject =
        JSONObject()
            .put("session_id", sessionId)
            .put("event_id", eventId)
            .put("started_at", startedAtEpochMillis)
            .put("node_id", nodeId)
            .put("group_id", groupId)
            .put("protocol", protocol)
            .put("tx_bytes", txBytes)
            .put("rx_bytes", rxBytes)
}
