/*
 * Helpers around the VPN service: they build the intents for connect, disconnect and
 * auto-disconnect actions, read the running service's live state, restore the last stored status
 * and format traffic figures. Live checks read ZeroPingVpnService.runningService, so they return
 * false or null when no service instance is registered. A stored status is used only when its
 * process generation matches ProcessGeneration.current. Otherwise callers get a blank Disconnected
 * status.
 */
package app.vpn

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.vpn.ZeroPingVpnService

object VpnUtils {
    fun resetAndGetStatusText(activity: MainActivity): String {
        // The failure repair state is reset before the status text is read.
        ZeroPingVpnService.failureRepair.reset()
        return RecoveryRequests.statusText(activity)
    }

    /** Starts a connect for the request unless the live runtime has already accepted it. */
    fun handleConnectIntent(
        wrapper: ContextWrapper,
        intent: Intent,
    ) {
        // Intents with any other action are ignored.
        if (intent.action != "com.zero.ping.vpn.action.CONNECT") {
            return
        }
        // A missing extra becomes an empty string, which is then compared with the service's
        // accepted request.
        val request = intent.getStringExtra("extra_recovery_request").orEmpty()
        // A connect is skipped only when the VPN is active and the running service accepted this
        // exact request. An active VPN holding a different request still gets a new connect.
        val matchingLiveRuntime =
            isVpnActive() &&
                ZeroPingVpnService
                    .runningService
                    ?.acceptedRecoveryRequest == request
        if (!matchingLiveRuntime) {
            RecoveryRequests.startConnect(wrapper, request)
        }
    }

    /** The session and warning ids are also put into the data URI so intents for different warnings stay distinct. */
    fun buildAutoDisconnectIntent(
        wrapper: ContextWrapper,
        sessionId: String,
        warningId: String,
    ): Intent =
        Intent(wrapper, ZeroPingVpnService::class.java)
            .setAction("com.zero.ping.vpn.action.AUTO_DISCONNECT_CONTINUE")
            .setData(
                Uri
                    .Builder()
                    .scheme("zeroping")
                    .authority("auto-disconnect")
                    .appendPath(sessionId)
                    .appendPath(warningId)
                    .build(),
            ).putExtra("auto_disconnect_session", sessionId)
            .putExtra("auto_disconnect_warning", warningId)

    /** Exposes retry state only while the running service owns the matching active warning. */
    fun currentAutoDisconnectState(): AutoDisconnectWarningSnapshot? {
        val runningService = ZeroPingVpnService.runningService
        // Returns null when there is no service, when the service does not own the auto-disconnect
        // session, or when the warning id is empty.
        if (runningService == null ||
            !runningService.ownsAutoDisconnectSession() ||
            runningService.autoDisconnectWarningId.isEmpty()
        )
            return null
        val controller = runningService.autoDisconnectController ?: return null
        val warning = controller.activeWarning
        // Without an active warning on the controller, there is no state to expose.
        return if (warning != null) {
            AutoDisconnectWarningSnapshot(
                warning.elapsedMs,
                runningService.autoDisconnectSessionId,
                runningService.autoDisconnectWarningId,
                warning.retryState,
            )
        } else {
            null
        }
    }

    fun loadStoredVpnStatus(context: Context): VpnStatus {
        val prefs: SharedPreferences =
            context.getSharedPreferences("zeroping_vpn_status", Context.MODE_PRIVATE)
        // Missing keys read as empty strings or zero.
        val status: VpnStatus =
            VpnStatus(
                status = prefs.getString("status", "") ?: "",
                nodeId = prefs.getString("node_id", "") ?: "",
                configVersion = prefs.getString("config_version", "") ?: "",
                routeDisplay = prefs.getString("route_display", "") ?: "",
                downBytes = prefs.getLong("down_bytes", 0L),
                upBytes = prefs.getLong("up_bytes", 0L),
                downSpeedBps = prefs.getLong("down_speed", 0L),
                upSpeedBps = prefs.getLong("up_speed", 0L),
                updatedAt = prefs.getLong("updated_at", 0L),
                connectionPhase = prefs.getString("connection_phase", "") ?: "",
                preparationWork = prefs.getString("preparation_work", "") ?: "",
                processGeneration = prefs.getString("process_generation", "") ?: "",
            )
        val currentGeneration = ProcessGeneration.current
        // A status stored by another process generation is treated as disconnected.
        return if (status.processGeneration.isEmpty() ||
            status.processGeneration != currentGeneration
        ) {
            // The replacement clears every field, including the traffic counters, and blanks the
            // generation, so the next read fails the check again.
            VpnStatus(
                status = "Disconnected",
                nodeId = "",
                configVersion = "",
                routeDisplay = "",
                downBytes = 0L,
                upBytes = 0L,
                downSpeedBps = 0L,
                upSpeedBps = 0L,
                updatedAt = 0L,
                connectionPhase = "",
                preparationWork = "",
                processGeneration = "",
            )
        } else {
            status
        }
    }

    /**
     * Unlike the auto-disconnect intent, this one sets no data URI, so two disconnect intents
     * differ only in their extras.
     */
    fun buildDisconnectIntent(
        context: Context,
        recoveryRequest: String,
        userDisconnect: Boolean,
    ): Intent =
        Intent(context, ZeroPingVpnService::class.java)
            .setAction("com.zero.ping.vpn.action.DISCONNECT")
            .putExtra("extra_user_disconnect", userDisconnect)
            .putExtra("extra_recovery_request", recoveryRequest)

    /**
     * Bit 2 of [defaultsMask] marks the stop as not user-initiated; bit 4 replaces
     * [recoveryRequest] with the latest recovery request.
     */
    fun buildDisconnectIntentWithDefaults(
        wrapper: ContextWrapper,
        recoveryRequest: String,
        defaultsMask: Int,
    ): Intent {
        // Mask 6 gives a disconnect that is not user-initiated and uses the latest recovery
        // request; mask 0 keeps the caller's request and marks the disconnect as user-initiated.
        val userDisconnect = (defaultsMask and 2) == 0
        val request = if ((defaultsMask and 4) != 0) RecoveryRequests.latestRequest(wrapper) else recoveryRequest
        return buildDisconnectIntent(wrapper, request, userDisconnect)
    }

    fun formatTrafficBytes(
        bytes: Long,
        label: String,
    ): String {
        // 1572864 bytes is 1.5 MB and shows as "1.5 MB"; 524288 bytes is below 1 MB and shows as
        // "512 KB" by integer division, and anything under 1024 bytes shows "0 KB". String.format
        // uses the default locale, so the decimal separator can be a comma.
        val mb: Double = bytes.toDouble() / 1024.0 / 1024.0
        return if (mb >= 1.0) {
            "$label ${String.format("%.1f", mb)} MB"
        } else {
            "$label ${bytes / 1024} KB"
        }
    }

    fun formatTrafficSpeed(
        bytesPerSecond: Long,
        label: String,
    ): String {
        // Uses the same 1 MB threshold and KB truncation as formatTrafficBytes, applied per
        // second.
        val mb: Double = bytesPerSecond.toDouble() / 1024.0 / 1024.0
        return if (mb >= 1.0) {
            "$label ${String.format("%.1f", mb)} MB/s"
        } else {
            "$label ${bytesPerSecond / 1024} KB/s"
        }
    }

    fun isVpnActive(): Boolean {
        // No running service yields a null state, which matches none of the three states and
        // returns false.
        val state: ServiceState? = ZeroPingVpnService.runningService?.state
        return state == ServiceState.Connecting ||
            state == ServiceState.Verifying ||
            state == ServiceState.Connected
    }
}
