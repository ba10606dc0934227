/*
 * Rebuilds a TrafficSessionCheckpoint from a JSON object, reading its eight fields in constructor
 * order with the strict org.json getters.
 */
package helpers

import app.tasks2.TrafficSessionCheckpoint
import org.json.JSONObject

/**
 * Holds no state; its one function only reads the object it is given.
 */
internal object CoroutineIntrinsics {
    /**
     * Reads back what TrafficSessionCheckpoint.toJson writes; a missing key throws JSONException.
     */
    fun parseTrafficSessionCheckpoint(json: JSONObject) = TrafficSessionCheckpoint(
        json.getString("session_id"),
        json.getString("event_id"),
        json.getLong("started_at"),
        json.getString("node_id"),
        json.getString("group_id"),
        json.getString("protocol"),
        json.getLong("tx_bytes"),
        json.getLong("rx_bytes"),
    )
}
