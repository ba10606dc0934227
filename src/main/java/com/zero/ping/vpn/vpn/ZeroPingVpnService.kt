package com.zero.ping.vpn.vpn

import android.net.VpnService
import android.util.Log
import app.tasks2.ThroughputTracker
import app.tasks2.VpnState

/**
 * The app's VPN service. Only one runs per process; runningService points at it while it lives.
 */
class ZeroPingVpnService : VpnService() {
    @JvmField
    @Volatile
    var state: VpnState = VpnState.Idle

    /** The recovery request id of the CONNECT this service accepted. */
    @Volatile
    var acceptedRecoveryRequest: String = ""

    var autoDisconnectSessionId: String = ""
    var autoDisconnectWarningId: String = ""
    var autoDisconnectController: ThroughputTracker? = null

    /** The auto-disconnect session is this service's while it tracks one. */
    fun ownsAutoDisconnectSession(): Boolean =
        autoDisconnectSessionId.isNotEmpty() && autoDisconnectController != null

    override fun onCreate() {
        super.onCreate()
        runningService = this
    }

    override fun onDestroy() {
        if (runningService === this) runningService = null
        super.onDestroy()
    }

    /** Process-wide state of the automatic repair tried after a failed connect. */
    class FailureRepair {
        @Volatile
        var repairAttempted = false

        fun clearAutoRepairState() {
            repairAttempted = false
        }
    }

    companion object {
        @JvmStatic
        @Volatile
        var runningService: ZeroPingVpnService? = null

        @JvmField
        val failureRepair = FailureRepair()

        /** Runs a callback posted for the service; a failure is logged, not thrown. */
        @JvmStatic
        fun invokeCallback(task: () -> Any?): Any? = try {
            task()
        } catch (e: Exception) {
            Log.w("ZeroPingVpnService", "Callback failed", e)
            null
        }
    }
}
