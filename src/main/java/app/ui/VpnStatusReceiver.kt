/*
 * Receives status broadcasts from the tunnel service and applies them to the main screen. A
 * broadcast passes only if its session id matches and it is not blocked by the connection
 * preflight. An accepted broadcast is unpacked into status text, node, config, route and traffic
 * counters and handed to renderStatus. After that come the auto-disconnect warning sync, a
 * stop-reason toast and, on a new connection, the ad tasks. homeState is read before renderStatus
 * and again after it, so the render must stay between the two reads for the transition check to
 * work.
 */
package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.tasks2.SessionIds
import app.tasks2.TaskRunner
import app.ads.AdTaskRunnable
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.MainActivity

class VpnStatusReceiver(private val mainActivity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != "com.zero.ping.vpn.action.STATUS") return
        val publishedGeneration = intent.getStringExtra("extra_process_generation")
        // Only broadcasts tagged with the current SessionIds.sessionId pass; one stamped with
        // another process generation is ignored.
        if (publishedGeneration != SessionIds.sessionId) return
        // && binds tighter than ||. The broadcast is dropped while the preflight runs, or when a
        // render is awaited (handed off) and it was published before the handoff. A missing
        // timestamp reads as 0, which counts as older.
        if (mainActivity.connectionPreflight.isActive() ||
            mainActivity.connectionPreflight.hasTunnel() &&
            intent.getLongExtra("extra_status_published_at", 0L) < mainActivity.serviceHandoffAt
        ) return
        val status = intent.getStringExtra("extra_status_text") ?: ""
        val nodeId = intent.getStringExtra("extra_node_id")
        val configVersion = intent.getStringExtra("extra_config_version")
        val stats = ConnectedStatsUi(
            intent.getLongExtra("extra_down_bytes", 0L),
            intent.getLongExtra("extra_up_bytes", 0L),
            intent.getLongExtra("extra_down_speed_bps", 0L),
            intent.getLongExtra("extra_up_speed_bps", 0L)
        )
        val routeText = intent.getStringExtra("extra_route_display")
        // Captured before renderStatus so the check further down can tell a fresh move into
        // Connected from a repeated Connected status.
        val wasConnected = mainActivity.homeState == OrbState.Connected
        val waitingForAdDisconnect = mainActivity.adDisconnectRequested != null
        // Case-insensitive match; the confirmation flag is only set when an ad-driven disconnect
        // is pending, and it is never cleared here.
        if (status.equals("Disconnected", true) && waitingForAdDisconnect) {
            mainActivity.adDisconnectConfirmed = true
        }

        mainActivity.renderStatus(
            status = status,
            nodeId = nodeId,
            configVersion = configVersion,
            routeText = routeText,
            stats = stats,
            connectionPhase = intent.getStringExtra("extra_connection_phase") ?: "",
            preparationWork = intent.getStringExtra("extra_preparation_work") ?: ""
        )
        mainActivity.syncAutoDisconnectWarning()
        // The toast appears only for a Disconnected status with a non-empty reason;
        // "session_traffic_limit" picks the limit message and any other reason picks the idle
        // message.
        intent.getStringExtra("auto_disconnect_stopped_reason")
            ?.takeIf { status.equals("Disconnected", true) && it.isNotEmpty() }
            ?.let { reason ->
                val message = mainActivity.getString(
                    if (reason == "session_traffic_limit") R.string.auto_disconnect_stopped_limit
                    else R.string.auto_disconnect_stopped_idle
                )
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show()
            }
        // Both the broadcast text and the state left by renderStatus must say Connected.
        if (status.equals("Connected", true) && mainActivity.homeState == OrbState.Connected) {
            // Ad tasks run once per transition into Connected, not on every repeated Connected
            // broadcast.
            if (!wasConnected) {
                mainActivity.ads.runOnMain(AdTaskRunnable(mainActivity.adConnectionToken, mainActivity.ads))
                // The flag is cleared before the host state is synced, so the post-connect task is
                // queued at most once per request.
                if (mainActivity.adConnectionRequested) {
                    mainActivity.adConnectionRequested = false
                    mainActivity.syncAdHostState()
                    mainActivity.ads.runOnMain(TaskRunner("post-connect", mainActivity.ads, mainActivity.adConnectionToken, null, 1))
                }
            }
            // Runs on every Connected status, including repeats, not only on the transition.
            mainActivity.requestNotificationPermissionAfterConnection()
        }
    }
}
