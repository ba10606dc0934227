/*
 * Applies status broadcasts to MainActivity. An intent is dropped if its action or process
 * generation doesn't match, if the preflight is running, or if it is stale during handoff.
 * Otherwise renderStatus updates the screen from the extras and the auto-disconnect warning is
 * synced. It may then toast an automatic stop and, on entering Connected, queue ad tasks.
 */
package app.dispatch3

import ads.ConnectedAdTask

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.MainActivity

import app.vpn.ProcessGeneration
import app.vpn.TaskDispatcher

class StatusReceiver(
    val activity: MainActivity,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != "com.zero.ping.vpn.action.STATUS") return
        // Statuses from another service process generation are ignored.
        if (intent.getStringExtra("extra_process_generation") !=
            ProcessGeneration.current
        ) return
        // Every status is dropped while the connection preflight is running.
        if (activity.connectionPreflight.isRunning()) return
        // While waiting for the service handoff, statuses published before it are stale.
        if (activity.connectionPreflight.isAwaitingHandoff() &&
            intent.getLongExtra("extra_status_published_at", 0L) <
            activity.serviceHandoffAt
        ) return
        // During handoff, a missing published-at extra reads as 0, so the status is dropped
        // whenever serviceHandoffAt is positive. A missing status text becomes "", which matches
        // none of the checks below.
        val statusText = intent.getStringExtra("extra_status_text").orEmpty()
        val nodeId = intent.getStringExtra("extra_node_id")
        val configVersion = intent.getStringExtra("extra_config_version")
        val statsBefore = ConnectedStatsUi(
            downloadBytes = intent.getLongExtra("extra_down_bytes", 0),
            uploadBytes = intent.getLongExtra("extra_up_bytes", 0),
            downloadSpeed = intent.getLongExtra("extra_down_speed_bps", 0),
            uploadSpeed = intent.getLongExtra("extra_up_speed_bps", 0),
        )
        val routeDisplay = intent.getStringExtra("extra_route_display")
        // This is captured before renderStatus can change homeState, so the ad tasks below run
        // only on a move into Connected, not on repeated Connected statuses.
        val wasConnected = activity.homeState == ConnectionState.Connected
        if (statusText.equals("Disconnected", ignoreCase = true) &&
            activity.adDisconnectRequested != null
        ) {
            // This is set only for a Disconnected status while an ad disconnect request is
            // outstanding, and it is set before renderStatus runs.
            activity.adDisconnectConfirmed = true
        }
        val connectionPhase = intent.getStringExtra("extra_connection_phase")
            .orEmpty()
        activity.renderStatus(
            statusText,
            nodeId,
            configVersion,
            routeDisplay,
            statsBefore,
            connectionPhase,
            intent.getStringExtra("extra_preparation_work")
                .orEmpty(),
        )
        activity.syncAutoDisconnectWarning()
        // A reason counts only with a Disconnected status and non-empty text.
        // "session_traffic_limit" picks the limit message, and any other value picks the idle
        // message.
        val stoppedReason = intent.getStringExtra("auto_disconnect_stopped_reason")
            ?.takeIf { statusText.equals("Disconnected", ignoreCase = true) && it.isNotEmpty() }
        if (stoppedReason != null) {
            Toast.makeText(
                activity,
                activity.getString(
                    when (stoppedReason) {
                        "session_traffic_limit" -> R.string.auto_disconnect_stopped_limit
                        else -> R.string.auto_disconnect_stopped_idle
                    },
                ),
                Toast.LENGTH_LONG,
            ).show()
        }
        // Both the status text and homeState after rendering must say Connected.
        if (statusText.equals("Connected", ignoreCase = true) &&
            activity.homeState == ConnectionState.Connected
        ) {
            if (!wasConnected) {
                val ads = activity.getAds()
                ads.runOnMain(
                    ConnectedAdTask(
                        activity.adConnectionToken,
                        ads,
                    ),
                )
                // The request is cleared before scheduling, so the post-connect task is queued
                // once per request.
                if (activity.adConnectionRequested) {
                    activity.adConnectionRequested = false
                    activity.syncAdHostState()
                    val postConnectAds = activity.getAds()
                    postConnectAds.runOnMain(
                        TaskDispatcher(
                            "post-connect",
                            postConnectAds,
                            activity.adConnectionToken,
                            null,
                            2,
                        ),
                    )
                }
            }
            // This runs for every Connected status while connected, not just the first one.
            activity.requestNotificationPermissionAfterConnection()
        }
    }
}
