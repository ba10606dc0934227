/*
 * Persists VPN session state in two private SharedPreferences files. One file holds the last
 * traffic checkpoint and a running total of received bytes; the other holds the current connection
 * request id and a cancelled flag. Checkpoint saves and traffic updates first pass through
 * TrafficRecorder, then through accountTraffic, which adds only the growth in received bytes since
 * the last value seen for the same session. Request ids are created by getOrCreateRequest,
 * compared by isCurrentRequest and dropped by cancelRequest or cancelIfCurrent. Writers
 * synchronize on the object, and the writes that must persist use commit, which blocks until
 * stored.
 */
package app.vpn

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import checkpoint.CheckpointParser
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import org.json.JSONObject
import traffic.TrafficRecorder
import java.util.UUID

internal object VpnSessionStore {
    private const val SESSION_PREFS_NAME = "zeroping_traffic_session"
    private const val CHECKPOINT_KEY = "checkpoint"
    private const val RECOVERY_PREFS_NAME = "zeroping_vpn_recovery"
    private const val REQUEST_KEY = "request"
    private const val CANCELLED_KEY = "cancelled"
    private const val ACCOUNTED_SESSION_ID_KEY = "accounted_session_id"
    private const val ACCOUNTED_SESSION_RX_BYTES_KEY = "accounted_session_rx_bytes"
    private const val TOTAL_RX_BYTES_KEY = "total_rx_bytes"

    /**
     * Returns null when no checkpoint is stored or the stored JSON cannot be parsed; this read is
     * not synchronized.
     */
    fun loadCheckpoint(context: ContextWrapper): TrafficSessionCheckpoint? =
        context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(CHECKPOINT_KEY, null)
            ?.let { raw ->
                runCatching { CheckpointParser.parse(JSONObject(raw)) }.getOrNull()
            }

    @Synchronized
    fun saveCheckpoint(service: ZeroPingVpnService, checkpoint: TrafficSessionCheckpoint) {
        // Passes true as the commit flag, then writes the checkpoint JSON and the accounting
        // update in one commit so both land together.
        TrafficRecorder.record(
            service,
            checkpoint.sessionId,
            checkpoint.rxBytes,
            checkpoint.txBytes,
            true,
        )
        val preferences =
            service.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = preferences
            .edit()
            .putString(CHECKPOINT_KEY, checkpoint.toJson().toString())
        // The result of accountTraffic is ignored here; the checkpoint is written either way.
        accountTraffic(preferences, editor, checkpoint.sessionId, checkpoint.rxBytes)
        editor.commit()
    }

    @Synchronized
    fun clearCheckpoint(context: ContextWrapper) {
        context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(CHECKPOINT_KEY)
            .commit()
    }

    @Synchronized
    fun recordTraffic(
        context: ContextWrapper,
        sessionId: String,
        rxBytes: Long,
        txBytes: Long,
        commit: Boolean,
    ) {
        TrafficRecorder.record(context, sessionId, rxBytes, txBytes, commit)
        val preferences =
            context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        val accounted = accountTraffic(preferences, editor, sessionId, rxBytes)
        // When accounting added nothing and no commit was asked for, the empty edit is dropped.
        // With commit true, the editor is committed even if accounting added nothing.
        if (!accounted && !commit) return
        if (commit) editor.commit() else editor.apply()
    }

    @Synchronized
    fun getOrCreateRequest(context: ContextWrapper): String {
        // An existing non-empty id is reused, so repeated calls return the same id until it is
        // cancelled.
        getRequest(context).takeIf { it.isNotEmpty() }?.let { return it }
        val sessionId = UUID.randomUUID().toString()
        // Writing the new id together with cancelled=false clears any earlier cancellation in the
        // same synchronous commit.
        val accepted = context
            .getSharedPreferences(RECOVERY_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(REQUEST_KEY, sessionId)
            .putBoolean(CANCELLED_KEY, false)
            .commit()
        // A failed commit throws IllegalStateException rather than returning an id that was never
        // stored.
        check(accepted) { "Cannot persist VPN connection request" }
        return sessionId
    }

    /**
     * Returns an empty string, never null, when no request is stored.
     */
    @Synchronized
    fun getRequest(context: Context): String = context
        .getSharedPreferences(RECOVERY_PREFS_NAME, Context.MODE_PRIVATE)
        .getString(REQUEST_KEY, "")
        .orEmpty()

    /**
     * Null or empty ids never match, so an empty stored request never counts as current.
     */
    fun isCurrentRequest(context: ContextWrapper, sessionId: String?): Boolean =
        !sessionId.isNullOrEmpty() && sessionId == getRequest(context)

    @Synchronized
    fun cancelRequest(context: ContextWrapper): String {
        // The id is read before removal and then returned; it is empty if nothing was pending, and
        // the cancelled flag is set true either way.
        val sessionId = getRequest(context)
        val accepted = context
            .getSharedPreferences(RECOVERY_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(REQUEST_KEY)
            .putBoolean(CANCELLED_KEY, true)
            .commit()
        check(accepted) { "Cannot persist VPN cancellation" }
        return sessionId
    }

    @Synchronized
    fun cancelIfCurrent(context: ContextWrapper, sessionId: String) {
        // Cancels only when the caller's id is still the stored one; otherwise nothing changes.
        // The nested synchronized call works because the lock is reentrant.
        if (sessionId.isNotEmpty() && isCurrentRequest(context, sessionId)) {
            cancelRequest(context)
        }
    }

    // Adds the bytes received since the last accounted value of this session to the
    // running total, saturating at Long.MAX_VALUE.
    private fun accountTraffic(
        preferences: SharedPreferences,
        editor: SharedPreferences.Editor,
        sessionId: String,
        rxBytes: Long,
    ): Boolean {
        // Blank ids are never accounted and report false.
        if (sessionId.isBlank()) return false
        val previousSessionId = preferences.getString(ACCOUNTED_SESSION_ID_KEY, null)
        // A different session id starts from 0, so its whole rx value counts: switching to "s2" at
        // 300 bytes adds 300.
        val previousRxBytes = if (previousSessionId == sessionId) {
            preferences.getLong(ACCOUNTED_SESSION_RX_BYTES_KEY, 0L).coerceAtLeast(0L)
        } else {
            0L
        }
        val currentRxBytes = rxBytes.coerceAtLeast(0L)
        // A repeated or smaller value for the same session changes nothing: "s1" at 1000 and then
        // 900 returns false.
        if (previousSessionId == sessionId && currentRxBytes <= previousRxBytes) return false
        // For "s1" going from 1000 to 1500, the delta is 500; a negative rx value for a new
        // session is clamped to 0 and adds 0.
        val delta = (currentRxBytes - previousRxBytes).coerceAtLeast(0L)
        val total = preferences.getLong(TOTAL_RX_BYTES_KEY, 0L).coerceAtLeast(0L)
        // The addition is capped at the room left, so a total of Long.MAX_VALUE - 10 plus a delta
        // of 50 ends at Long.MAX_VALUE instead of overflowing.
        val remainingCapacity = Long.MAX_VALUE - total
        // Only stages writes on the caller's editor; the caller chooses between commit and apply.
        editor
            .putLong(TOTAL_RX_BYTES_KEY, total + delta.coerceAtMost(remainingCapacity))
            .putString(ACCOUNTED_SESSION_ID_KEY, sessionId)
            .putLong(ACCOUNTED_SESSION_RX_BYTES_KEY, currentRxBytes)
        // True means the editor now holds accounting changes to save.
        return true
    }
}
