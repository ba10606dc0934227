/*
 * Shared helpers for the UI and the VPN service. They read the persisted status, build intents
 * aimed at the service, format traffic figures, and query the running service instance. Connect,
 * disconnect and cancel paths all use VpnRecoveryStore.trafficSessions, so the request id stored
 * there links a UI request to the service that accepts it. When no service is running, the state
 * and snapshot helpers return false or null.
 */
package app.tasks2

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.vpn.ZeroPingVpnService

internal object VpnIntents {
    /**
     * Keys that are missing read back as empty strings or zero, so a fresh install produces an
     * all-empty snapshot before the generation check.
     */
    fun loadVpnStatus(context: Context): VpnStatusSnapshot {
        val prefs = context.getSharedPreferences("zeroping_vpn_status", Context.MODE_PRIVATE)
        val snapshot = VpnStatusSnapshot(
            prefs.getString("status", "").orEmpty(),
            prefs.getString("node_id", "").orEmpty(),
            prefs.getString("config_version", "").orEmpty(),
            prefs.getString("route_display", "").orEmpty(),
            prefs.getLong("down_bytes", 0L),
            prefs.getLong("up_bytes", 0L),
            prefs.getLong("down_speed", 0L),
            prefs.getLong("up_speed", 0L),
            prefs.getLong("updated_at", 0L),
            prefs.getString("connection_phase", "").orEmpty(),
            prefs.getString("preparation_work", "").orEmpty(),
            prefs.getString("process_generation", "").orEmpty()
        )
        val currentGeneration = SessionIds.sessionId
        // A status written by an earlier process is stale
        return if (snapshot.processGeneration.isEmpty() || snapshot.processGeneration != currentGeneration) {
            // The reset value is "Disconnected" with every other field empty or zero, so callers
            // never see byte counts from a previous process.
            VpnStatusSnapshot("Disconnected", "", "", "", 0L, 0L, 0L, 0L, 0L, "", "", "")
        } else {
            snapshot
        }
    }

    /**
     * The default requestId is read from the store at call time. It is empty when no request is
     * stored.
     */
    fun disconnectIntent(
        context: Context,
        requestId: String = VpnRecoveryStore.trafficSessions.currentRequestId(context),
        userInitiated: Boolean = false
    ): Intent = Intent(context, ZeroPingVpnService::class.java)
        .setAction("com.zero.ping.vpn.action.DISCONNECT")
        .putExtra("extra_user_disconnect", userInitiated)
        .putExtra("extra_recovery_request", requestId)

    fun formatTrafficBytes(bytes: Long, prefix: String): String {
        // 1,572,864 bytes gives 1.5, so the result is "prefix 1.5 MB". 524,288 bytes gives 0.5, so
        // integer division yields "prefix 512 KB". String.format uses the default locale, so the
        // decimal separator can be a comma.
        val value = bytes.toDouble() / 1024.0 / 1024.0
        return if (value >= 1.0) prefix + " " + String.format("%.1f", value) + " MB" else prefix + " " + (bytes / 1024) + " KB"
    }

    fun formatTrafficSpeed(bytesPerSecond: Long, prefix: String): String {
        val value = bytesPerSecond.toDouble() / 1024.0 / 1024.0
        // Uses the same thresholds as formatTrafficBytes, with a per-second suffix.
        return if (value >= 1.0) prefix + " " + String.format("%.1f", value) + " MB/s" else prefix + " " + (bytesPerSecond / 1024) + " KB/s"
    }

    fun handleConnectIntent(
        context: ContextWrapper,
        intent: Intent
    ) {
        // Any other action is ignored.
        if (intent.action != "com.zero.ping.vpn.action.CONNECT") return
        val requestId = intent.getStringExtra("extra_recovery_request").orEmpty()
        // If the running service has already accepted this request, the request must stay stored.
        // Otherwise a stale connect intent cancels its own request, but only if that request is
        // still the current one.
        if (isVpnActive() && ZeroPingVpnService.runningService?.acceptedRecoveryRequest == requestId) return
        VpnRecoveryStore.trafficSessions.cancelRequestIfMatches(context, requestId)
    }

    /**
     * Auto-repair state is cleared first, so repair cannot restart the connection being cancelled.
     * Returns the id that was stored, or empty if there was none.
     */
    fun cancelConnectionRequest(context: MainActivity): String {
        ZeroPingVpnService.failureRepair.clearAutoRepairState()
        return VpnRecoveryStore.trafficSessions.cancelRequest(context)
    }

    fun isVpnActive(): Boolean {
        // A null service yields a null state, so the check returns false.
        val state = ZeroPingVpnService.runningService?.state
        return state == VpnState.Connecting ||
            state == VpnState.Verifying ||
            state == VpnState.Connected
    }

    /**
     * The session and warning ids go into the data URI as well as the extras. Intent.filterEquals
     * ignores extras, so this makes intents for different warnings unequal.
     */
    fun autoDisconnectContinueIntent(
        context: ContextWrapper,
        sessionId: String,
        warningId: String
    ): Intent = Intent(context, ZeroPingVpnService::class.java)
        .setAction("com.zero.ping.vpn.action.AUTO_DISCONNECT_CONTINUE")
        .setData(
            Uri.Builder()
                .scheme("zeroping")
                .authority("auto-disconnect")
                .appendPath(sessionId)
                .appendPath(warningId)
                .build()
        )
        .putExtra("auto_disconnect_session", sessionId)
        .putExtra("auto_disconnect_warning", warningId)

    fun currentAutoDisconnectSnapshot(): AutoDisconnectWarningSnapshot? {
        val service = ZeroPingVpnService.runningService
        // Returns null unless a service is running, owns the auto-disconnect session, and has a
        // non-empty warning id. It also needs a controller that holds a current warning.
        if (service == null || !service.ownsAutoDisconnectSession() || service.autoDisconnectWarningId.isEmpty()) return null
        val controller = service.autoDisconnectController ?: return null
        val status = controller.warning ?: return null
        return AutoDisconnectWarningSnapshot(
            deadlineElapsedMs = status.deadlineElapsedMs,
            sessionId = service.autoDisconnectSessionId,
            warningId = service.autoDisconnectWarningId,
            reason = status.reason
        )
    }
}
