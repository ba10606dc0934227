/*
 * Keeps per-install usage counters in a private SharedPreferences store: first open time, a
 * cumulative traffic total, bytes counted on this device, and the byte counters of the current
 * session. The store is seeded once from the older traffic session store. recordTraffic adds each
 * session's growth to both the total and the local count. nextSnapshot stamps a copy of the
 * counters with a rising request sequence, and applyRemote merges a server reply for that snapshot
 * only when its sequence is newer than the last one merged. The mutating methods share the
 * object's lock.
 */
package app.usage

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import org.json.JSONObject
import java.util.UUID
import kotlin.math.max

object UsageTracker {

    private const val PREFS_NAME = "zeroping_user_usage"

    private const val KEY_FIRST_OPEN = "first_open"
    private const val KEY_TRAFFIC_TOTAL = "traffic_total"
    private const val KEY_INSTALL_ID = "install_id"
    private const val KEY_LOCAL_BYTES = "local_bytes"
    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_SESSION_RX = "session_rx"
    private const val KEY_SESSION_TX = "session_tx"
    /**
     * Raised by one on each nextSnapshot call, while KEY_APPLIED_SEQUENCE holds the highest
     * sequence merged by applyRemote, so older or out-of-order replies are dropped.
     */
    private const val KEY_REQUEST_SEQUENCE = "request_sequence"
    private const val KEY_APPLIED_SEQUENCE = "applied_sequence"

    // 2^53 - 1, the largest integer a double holds exactly.
    private const val MAX_TRAFFIC_BYTES = 9_007_199_254_740_991L

    // On first use, seeds the usage store from the traffic session store.
    @JvmStatic
    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .also { usagePrefs ->
                if (usagePrefs.contains(KEY_FIRST_OPEN)) return@also

                // Read only on the first call, while KEY_FIRST_OPEN is still missing; every value
                // taken from it is clamped to 0..MAX_TRAFFIC_BYTES.
                val traffic = context.getSharedPreferences(
                    "zeroping_traffic_session",
                    Context.MODE_PRIVATE
                )
                val existingTotal = traffic.getLong("total_rx_bytes", 0L).coerceIn(0L, MAX_TRAFFIC_BYTES)
                val accountedId = traffic.getString("accounted_session_id", null)
                val checkpoint = traffic.getString("checkpoint", null)
                    ?.let { runCatching { JSONObject(it) }.getOrNull() }
                // The checkpoint's sent bytes count only if its session_id equals the accounted
                // session, e.g. a checkpoint for another session adds 0 to the seeded total.
                val checkpointTx = checkpoint
                    ?.takeIf { accountedId != null && it.optString("session_id") == accountedId }
                    ?.optLong("tx_bytes", 0L)
                    ?.let { it.coerceIn(0L, MAX_TRAFFIC_BYTES) }
                    ?: 0L

                // commit writes synchronously, so the seeded keys are stored before the store is
                // returned and the seeding does not run again.
                usagePrefs.edit()
                    .putLong(KEY_FIRST_OPEN, getInstallTime(context))
                    .putLong(KEY_TRAFFIC_TOTAL, addClamped(existingTotal, checkpointTx))
                    .putString(KEY_INSTALL_ID, UUID.randomUUID().toString())
                    .putLong(KEY_LOCAL_BYTES, 0L)
                    .putString(KEY_SESSION_ID, accountedId)
                    .putLong(
                        KEY_SESSION_RX,
                        traffic.getLong("accounted_session_rx_bytes", 0L).coerceIn(0L, MAX_TRAFFIC_BYTES)
                    )
                    .putLong(KEY_SESSION_TX, checkpointTx)
                    .commit()
            }

    /**
     * Falls back to the current time when the package lookup throws or reports a non-positive
     * install time.
     */
    @JvmStatic
    fun getInstallTime(context: Context): Long =
        runCatching {
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .firstInstallTime
                .takeIf { it > 0 }
        }.getOrNull() ?: System.currentTimeMillis()

    // Adds b to a, with b clamped so the sum stays within MAX_TRAFFIC_BYTES.
    @JvmStatic
    fun addClamped(a: Long, b: Long): Long {
        // a must lie in 0..MAX_TRAFFIC_BYTES, because otherwise the range is empty and coerceIn
        // throws; e.g. a = MAX-10 and b = 25 gives MAX, and a negative b adds 0.
        return a + b.coerceIn(0L, MAX_TRAFFIC_BYTES - a)
    }

    // Returns a non-negative whole number up to 2^53 - 1, or null.
    @JvmStatic
    fun toWholeLong(raw: Any?): Long? =
        when (raw) {
            is Number -> raw.toDouble()
            is String -> raw.toDoubleOrNull()
            else -> null
        }?.takeIf { it.isFinite() && it >= 0.0 && it <= 9_007_199_254_740_991.0 && it % 1.0 == 0.0 }
            ?.toLong()

    @Synchronized
    fun applyRemote(context: Context, data: JSONObject, snapshot: UsageSnapshot) {
        val usagePrefs = prefs(context)
        // A reply for a snapshot at or below the last applied sequence is ignored.
        if (snapshot.sequence <= usagePrefs.getLong(KEY_APPLIED_SEQUENCE, 0L)) return

        // A first-open time in the future is rejected.
        val firstOpen = toWholeLong(data.opt("firstOpen"))
            ?.takeIf { it <= System.currentTimeMillis() }
        val total = toWholeLong(data.opt("trafficTotal"))
        // With nothing usable, the applied sequence is not advanced either.
        if (firstOpen == null && total == null) return

        val editor = usagePrefs.edit().putLong(KEY_APPLIED_SEQUENCE, snapshot.sequence)
        if (firstOpen != null) {
            // A remote value of 0 is replaced with the install time.
            editor.putLong(KEY_FIRST_OPEN, firstOpen.takeIf { it > 0L } ?: getInstallTime(context))
        }
        if (total != null) {
            // The server's echo of local bytes counts only for this install; the larger of it and
            // the snapshot's figure wins.
            val confirmedLocalBytes = if (
                data.optString("usageInstallId") == snapshot.installId
            ) {
                toWholeLong(data.opt("usageLocalBytes"))
                    ?.let { maxOf(it, snapshot.localBytes) } ?: snapshot.localBytes
            } else {
                snapshot.localBytes
            }
            // These are the bytes recorded locally that the server has not yet confirmed, e.g.
            // local 500 and confirmed 300 leave 200.
            val pendingLocalBytes =
                (usagePrefs.getLong(KEY_LOCAL_BYTES, 0L) - confirmedLocalBytes).coerceAtLeast(0L)
            // With a remote 10000, a snapshot 9800 and a pending 200, the candidate is 10200, and
            // the stored total never drops below its current value.
            val confirmedTotal = max(total, snapshot.trafficTotal)
            editor.putLong(
                KEY_TRAFFIC_TOTAL,
                max(usagePrefs.getLong(KEY_TRAFFIC_TOTAL, 0L), addClamped(confirmedTotal, pendingLocalBytes))
            )
        }
        editor.commit()
    }

    @Synchronized
    fun recordTraffic(
        context: ContextWrapper,
        sessionId: String,
        rxBytes: Long,
        txBytes: Long,
        flush: Boolean
    ) {
        if (sessionId.isBlank()) return

        val usagePrefs = prefs(context)
        // A different session id resets the baseline to zero, so a new session's first counts are
        // added in full.
        val sameSession = usagePrefs.getString(KEY_SESSION_ID, null) == sessionId
        val previousRx = if (sameSession) {
            usagePrefs.getLong(KEY_SESSION_RX, 0L)
        } else {
            0L
        }
        val previousTx = if (sameSession) {
            usagePrefs.getLong(KEY_SESSION_TX, 0L)
        } else {
            0L
        }
        // Counters only grow: with a previous 800 and a report of 600, nextRx stays 800 and adds
        // nothing.
        val nextRx = max(previousRx, rxBytes.coerceIn(0L, MAX_TRAFFIC_BYTES))
        val nextTx = max(previousTx, txBytes.coerceIn(0L, MAX_TRAFFIC_BYTES))
        val delta = addClamped(nextRx - previousRx, nextTx - previousTx)
        // With no growth and no flush, nothing is written.
        if (delta == 0L && !flush) return

        val editor = usagePrefs
            .edit()
            .putLong(KEY_TRAFFIC_TOTAL, addClamped(usagePrefs.getLong(KEY_TRAFFIC_TOTAL, 0L), delta))
            .putLong(KEY_LOCAL_BYTES, addClamped(usagePrefs.getLong(KEY_LOCAL_BYTES, 0L), delta))
            .putString(KEY_SESSION_ID, sessionId)
            .putLong(KEY_SESSION_RX, nextRx)
            .putLong(KEY_SESSION_TX, nextTx)
        // A flush is written synchronously, while the other writes go through the asynchronous
        // apply.
        if (flush) editor.commit() else editor.apply()
    }

    // First open and the traffic total, as the ad frequency gate (ads.AdShowGate) reads them.
    @JvmStatic
    fun readSnapshot(context: Context): ads.UsageSnapshot {
        val usagePrefs = prefs(context)
        return ads.UsageSnapshot(usagePrefs.getLong(KEY_FIRST_OPEN, 0L), usagePrefs.getLong(KEY_TRAFFIC_TOTAL, 0L))
    }

    @Synchronized
    fun nextSnapshot(context: Context): UsageSnapshot {
        val usagePrefs = prefs(context)
        val sequence = usagePrefs.getLong(KEY_REQUEST_SEQUENCE, 0L) + 1L
        // The new sequence is committed before the counters are read, so under the lock each call
        // returns a distinct, increasing sequence.
        usagePrefs.edit().putLong(KEY_REQUEST_SEQUENCE, sequence).commit()

        val snapshot = UsageSnapshot(
            sequence = sequence,
            firstOpen = usagePrefs.getLong(KEY_FIRST_OPEN, 0L),
            trafficTotal = usagePrefs.getLong(KEY_TRAFFIC_TOTAL, 0L),
            localBytes = usagePrefs.getLong(KEY_LOCAL_BYTES, 0L),
            installId = usagePrefs.getString(KEY_INSTALL_ID, "")!!
        )

        return snapshot
    }

}
