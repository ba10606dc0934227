/*
 * Persists one connection request id with a cancelled flag in one private preferences file. A
 * separate file holds a traffic checkpoint and a running total of received bytes. Public methods
 * are @Synchronized on the instance. recoveryRequests and trafficSessions are separate instances,
 * so each has its own lock even though both touch the same files. Request changes use commit, and
 * check throws IllegalStateException when the write fails.
 */
package app.tasks2

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import app.usage.UsageTracker
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import helpers.CoroutineIntrinsics
import java.util.UUID
import org.json.JSONObject

internal class VpnRecoveryStore {
    /**
     * Returns an empty string when no request is stored.
     */
    @Synchronized
    fun currentRequestId(context: Context): String = context
        .getSharedPreferences("zeroping_vpn_recovery", Context.MODE_PRIVATE)
        .getString("request", "")
        .orEmpty()

    /**
     * A null or empty id never counts as active.
     */
    fun isActiveRequest(context: ContextWrapper, requestId: String?): Boolean =
        !requestId.isNullOrEmpty() && requestId == currentRequestId(context)

    @Synchronized
    fun getOrCreateRequest(context: ContextWrapper): String {
        // An existing request is reused, so repeated connect attempts share one id.
        val existing = currentRequestId(context)
        if (existing.isNotEmpty()) return existing
        val requestId = UUID.randomUUID().toString()
        // Creating a request also resets the cancelled flag in the same synchronous write.
        val saved = context.getSharedPreferences("zeroping_vpn_recovery", Context.MODE_PRIVATE)
            .edit()
            .putString("request", requestId)
            .putBoolean("cancelled", false)
            .commit()
        check(saved) { "Cannot persist VPN connection request" }
        return requestId
    }

    @Synchronized
    fun cancelRequest(context: ContextWrapper): String {
        // The request is removed and cancelled is set to true even if nothing was stored. The
        // previous id, possibly empty, is returned.
        val requestId = currentRequestId(context)
        val saved = context.getSharedPreferences("zeroping_vpn_recovery", Context.MODE_PRIVATE)
            .edit()
            .remove("request")
            .putBoolean("cancelled", true)
            .commit()
        check(saved) { "Cannot persist VPN cancellation" }
        return requestId
    }

    @Synchronized
    fun cancelRequestIfMatches(context: ContextWrapper, requestId: String) {
        // The request is cancelled only when the given id equals the stored one.
        if (requestId.isNotEmpty() && isActiveRequest(context, requestId)) cancelRequest(context)
    }

    @Synchronized
    fun saveTrafficCheckpoint(context: ZeroPingVpnService, checkpoint: TrafficSessionCheckpoint) {
        // Usage is recorded with flush before the checkpoint is written.
        UsageTracker.recordTraffic(
            context,
            checkpoint.sessionId,
            checkpoint.rxBytes,
            checkpoint.txBytes,
            flush = true
        )
        val preferences = context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE)
        // The checkpoint JSON and the received-bytes accounting share one editor, so a single
        // commit writes both. Sent bytes are never added to the total.
        val edit = preferences.edit().putString("checkpoint", checkpoint.toJson().toString())
        accountTrafficDelta(preferences, edit, checkpoint.sessionId, checkpoint.rxBytes)
        edit.commit()
    }

    @Synchronized
    fun saveCheckpoint(context: ContextWrapper, sessionId: String, rxBytes: Long, txBytes: Long, flush: Boolean) {
        UsageTracker.recordTraffic(context, sessionId, rxBytes, txBytes, flush)
        val preferences = context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        // Unlike saveTrafficCheckpoint, this leaves the stored checkpoint JSON untouched.
        val changed = accountTrafficDelta(preferences, edit, sessionId, rxBytes)
        // An unchanged total with no flush skips the write. A flush uses a synchronous commit,
        // otherwise the write is an asynchronous apply.
        if (!changed && !flush) return
        if (flush) edit.commit() else edit.apply()
    }

    @Synchronized
    fun clearCheckpoint(context: ContextWrapper) {
        // Only the checkpoint is removed. The lifetime total and the accounted-session keys
        // remain.
        context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE)
            .edit()
            .remove("checkpoint")
            .commit()
    }

    companion object {
        fun loadCheckpoint(context: ContextWrapper): TrafficSessionCheckpoint? {
            val raw = context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE)
                .getString("checkpoint", null) ?: return null
            // Malformed JSON, or any exception from the parser, gives null rather than an error.
            val checkpoint = runCatching {
                CoroutineIntrinsics.parseTrafficSessionCheckpoint(JSONObject(raw))
            }.getOrNull()
            return checkpoint
        }

        // Adds the session's new received bytes to the lifetime total, clamped against overflow
        private fun accountTrafficDelta(
            preferences: SharedPreferences,
            editor: SharedPreferences.Editor,
            sessionId: String,
            rxBytes: Long
        ): Boolean {
            // Blank session ids write nothing and return false.
            if (sessionId.isBlank()) return false
            val previousSession = preferences.getString(ACCOUNTED_SESSION_ID, null) == sessionId
            val previousRx = if (previousSession) preferences.getLong(ACCOUNTED_SESSION_RX_BYTES, 0L).coerceAtLeast(0L) else 0L
            val nextRx = rxBytes.coerceAtLeast(0L)
            // Same session with 1000 bytes stored: a reading of 1500 adds 500. A reading of 800
            // adds nothing, and the stored 1000 is kept. A new session reading 700 counts all 700.
            val delta = if (previousSession && nextRx <= previousRx) 0L else (nextRx - previousRx).coerceAtLeast(0L)
            if (!previousSession || nextRx > previousRx) {
                val total = preferences.getLong("total_rx_bytes", 0L).coerceAtLeast(0L)
                // The limit keeps the sum within Long.MAX_VALUE. With total MAX−10 and delta 50,
                // only 10 is added.
                val limit = Long.MAX_VALUE - total
                editor.putLong("total_rx_bytes", total + minOf(delta, limit))
                    .putString(ACCOUNTED_SESSION_ID, sessionId)
                    .putLong(ACCOUNTED_SESSION_RX_BYTES, nextRx)
                // Returns true when edits were staged on the editor. The caller decides whether to
                // write them.
                return true
            }
            return false
        }

        private const val ACCOUNTED_SESSION_ID = "accounted_session_id"
        private const val ACCOUNTED_SESSION_RX_BYTES = "accounted_session_rx_bytes"

        /**
         * These are two distinct instances, and neither one's lock excludes the other.
         */
        val recoveryRequests = VpnRecoveryStore()
        val trafficSessions = VpnRecoveryStore()
    }

}
