package com.zero.ping.vpn.vpn

import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import app.analytics.AnalyticsTracker
import app.billing.EntitlementManager
import app.codec.ProxyHandler
import app.config.ActiveConfig
import app.config.AutoRangePolicy
import app.config.ConfigApiRefresher
import app.config.ConfigParser
import app.config.CountryRoutingTable
import app.config.DecryptSuccess
import app.config.NodeConfigHolder
import app.config.NodePool
import app.config.NodePoolHolder
import app.config.NodePoolNodeState
import app.config.NodePoolStateStore
import app.config.NodeProfile
import app.config.ProbeScope
import app.review.ReviewLambdaDispatcher
import app.config.RemoteConfigManager
import app.config.RemotePolicyProvider
import app.config.RemoteSystemConfig
import app.config.XrayConfigBuilder
import app.dispatch2.MultiTaskRunnable
import app.dispatch3.NamedThreadFactory
import app.proxy.AppProxyPolicies
import app.proxy.AppliedPolicyCounts
import app.proxy.PolicyException
import app.proxy.ProxyMode
import app.proxy.RemoteEndpoint
import app.proxy.ResolvedAppProxyPolicy
import app.proxy.SettingsStore
import app.tasks2.AppProxyPolicy
import app.tasks2.Cancel
import app.tasks2.CapturedTask
import app.tasks2.ConnectTimer
import app.tasks2.ConnectionHolder
import app.tasks2.ConnectivityChecker
import app.tasks2.DispatchRunnable
import app.tasks2.Failure
import app.tasks2.IndexedRunnable
import app.tasks2.ProbeOutcome
import app.tasks2.Sample
import app.tasks2.ServiceRunnable
import app.tasks2.SessionEvent
import app.tasks2.SessionIds
import app.tasks2.StatsPoller
import app.tasks2.Stop
import app.tasks2.TaskRunner
import app.tasks2.TaskRunner2
import app.tasks2.ThroughputTracker
import app.tasks2.TrafficSessionCheckpoint
import app.tasks2.VpnAction
import app.tasks2.VpnRecoveryStore
import app.tasks2.VpnServiceQuery
import app.tasks2.VpnServiceTask
import app.tasks2.VpnSessionStats
import app.tasks2.VpnState
import app.tasks2.Warning
import java.io.IOException
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import vpn.diagnostics.ConnectionTrace

/**
 * The app's VPN service. Only one runs per process; runningService points at it while it lives.
 *
 * CONNECT (with the recovery request the screen stored) prepares on a worker (network, policy,
 * config, route, candidate nodes), then tries the nodes one by one: tunnel, Xray core, a check
 * through the core's SOCKS inbound, Connected. DISCONNECT ends the session and
 * AUTO_DISCONNECT_CONTINUE keeps it after an auto-disconnect warning. Every state change is
 * published as the STATUS broadcast and in the zeroping_vpn_status prefs. State changes run on
 * the main thread; the workers post to mainHandler.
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

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** Raised by every new connect and when one ends, so the work of an older one is dropped. */
    @Volatile
    var connectId = 0
    var connectTimer: ConnectTimer? = null
    var systemConfig: RemoteSystemConfig? = null
    var activeConfig: ActiveConfig? = null
    var candidates: List<NodeProfile> = emptyList()
    val attemptedNodeIds = CopyOnWriteArraySet<String>()
    var preparationWork = ""
    var routeSelection = "auto"
    var routeDisplay = ""

    /** The attempt under way, then the connection it became. */
    var current: ConnectionHolder? = null
    var stats: VpnSessionStats? = null
    internal var trafficSession: TrafficSessionCheckpoint? = null
    private val entitlementListener: () -> Unit = { VpnServiceQuery(this, 10).invoke() }

    /** The auto-disconnect session is this service's while it tracks one. */
    fun ownsAutoDisconnectSession(): Boolean =
        autoDisconnectSessionId.isNotEmpty() && autoDisconnectController != null

    override fun onCreate() {
        super.onCreate()
        runningService = this
        EntitlementManager.listeners.add(entitlementListener)
        // A checkpoint left behind means the last process died while connected: the session's
        // traffic is accounted and the session reported closed.
        VpnRecoveryStore.loadCheckpoint(this)?.let { closeTrafficSession(it, "process_recovery") }
    }

    override fun onDestroy() {
        EntitlementManager.listeners.remove(entitlementListener)
        if (state != VpnState.Idle && state != VpnState.Failed) disconnect("", "service_destroyed")
        if (runningService === this) runningService = null
        super.onDestroy()
    }

    override fun onRevoke() {
        disconnect("", "revoked")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CONNECT -> {
                val request = intent.getStringExtra(EXTRA_RECOVERY_REQUEST)
                // A request the user cancelled or replaced meanwhile (e.g. an intent redelivered
                // after the process died) is refused.
                if (!VpnRecoveryStore.recoveryRequests.isActiveRequest(this, request)) {
                    mainHandler.post(IndexedRunnable(this, startId, 0))
                    return START_NOT_STICKY
                }
                acceptedRecoveryRequest = request.orEmpty()
                connect()
                return START_REDELIVER_INTENT
            }
            ACTION_DISCONNECT -> {
                VpnRecoveryStore.recoveryRequests.cancelRequestIfMatches(this, intent.getStringExtra(EXTRA_RECOVERY_REQUEST).orEmpty())
                disconnect("", if (intent.getBooleanExtra("extra_user_disconnect", false)) "user" else "app")
            }
            ACTION_AUTO_DISCONNECT_CONTINUE -> continueSession(
                intent.getStringExtra("auto_disconnect_session").orEmpty(),
                intent.getStringExtra("auto_disconnect_warning").orEmpty(),
            )
        }
        return START_NOT_STICKY
    }

    private fun connect() {
        // A connect under way or done is left as it is.
        if (state != VpnState.Idle && state != VpnState.Failed) return
        val timer = ConnectTimer { SystemClock.elapsedRealtime() }
        val id = ++connectId
        connectTimer = timer
        attemptedNodeIds.clear()
        state = VpnState.Preparing
        mainHandler.postDelayed(DispatchRunnable(this, id, timer, 0), timer.deadline() - SystemClock.elapsedRealtime())
        executor.execute { prepare(id) }
    }

    /** Worker: everything before the first attempt. */
    private fun prepare(id: Int) {
        try {
            post(VpnServiceQuery(this, 6))
            if (ConnectionTrace.timed("connect_network", "", VpnServiceQuery(this, 0)) != true) throw IOException("no_network")
            ConnectionTrace.timed("connect_policy", "", VpnServiceQuery(this, 5))
            post(VpnServiceQuery(this, 3))
            val config = ConnectionTrace.timed("connect_config", "", VpnServiceQuery(this, 7)) as ActiveConfig?
                ?: throw IllegalStateException("no_config")
            post(VpnAction(this, config))
            val pool = VpnAction(config, this).invoke() as NodePool
            val route = ConnectionTrace.timed("connect_route", "", VpnServiceQuery(this, 8)) as String
            @Suppress("UNCHECKED_CAST")
            val nodes = rankCandidates(pool, route, VpnServiceQuery(this, 4).invoke() as Set<String>)
            post(VpnServiceQuery(this, 2))
            mainHandler.post {
                if (id != connectId) return@post
                activeConfig = config
                routeSelection = route
                candidates = nodes
                val first = nodes.firstOrNull() ?: return@post fail("no_node")
                startAttempt(config, first)
            }
        } catch (e: Exception) {
            mainHandler.post { if (id == connectId) fail(e.message ?: e.javaClass.simpleName) }
        }
    }

    /** The route's nodes, the ones with a fresh ping in range first, then the rest in pool order. */
    private fun rankCandidates(pool: NodePool, route: String, excluded: Set<String>): List<NodeProfile> {
        val policy = systemConfig ?: RemotePolicyProvider.getSystemConfig(this)
        @Suppress("UNCHECKED_CAST")
        val states = NodePoolStateStore.getFreshStatesForRequest(this, policy.toPingCachePolicy(), pool.nodes) as Map<String, NodePoolNodeState>
        val routeNodes = RemoteConfigManager.filterNodesByGroup(pool, route, states, excluded)
        val fastest = RemoteConfigManager.selectFastestNodes(routeNodes, states, AutoRangePolicy(policy.autoModeRangeOffsetMs, policy.minPingMinerCount))
        return fastest + (routeNodes - fastest.toSet())
    }

    /** Main thread: one attempt on one node, run by a worker. */
    private fun startAttempt(config: ActiveConfig, node: NodeProfile) {
        val holder = ConnectionHolder(connectId, routeSelection, ProbeScope(), node.id)
        holder.snapshot = NodeConfigHolder(node)
        current = holder
        attemptedNodeIds.add(node.id)
        connectTimer?.attempts = attemptedNodeIds.size
        routeDisplay = node.displayName
        executor.execute(MultiTaskRunnable(3, holder, this, config))
    }

    /** Ends an attempt or a connection: its core stops and its tunnel closes. */
    private fun closeAttempt(holder: ConnectionHolder) {
        holder.stopped = true
        holder.engine.cancelAll()
    }

    /** Worker: the tunnel with the app-proxy policy applied. */
    private fun establishTunnel(node: NodeProfile): ParcelFileDescriptor? {
        val builder = Builder().setSession(node.displayName).setMtu(1500)
            .addAddress(InetAddress.getByAddress(byteArrayOf(10, 10, 14, 1)), 30)
            .addRoute(InetAddress.getByAddress(byteArrayOf(0, 0, 0, 0)), 0)
        val user = ProxyHandler(this).readPolicy()
        val resolved = try {
            AppProxyPolicies.resolvePolicy(user, packageName, SettingsStore.load(this).excludedPackages)
        } catch (e: PolicyException) {
            AnalyticsTracker.INSTANCE.logEvent("app_proxy_policy_failed", mapOf("error_reason" to e.message.orEmpty()))
            throw e
        }
        val onlySelected = resolved.mode == ProxyMode.ONLY_SELECTED
        val packages = if (onlySelected) resolved.allowedPackages else resolved.disallowedPackages
        // A package that is not installed counts as unavailable.
        val installed = packages.filter { runCatching { packageManager.getApplicationInfo(it, 0) }.isSuccess }
        installed.forEach { if (onlySelected) builder.addAllowedApplication(it) else builder.addDisallowedApplication(it) }
        // With no allowed app left, the tunnel would take every app.
        if (onlySelected && installed.isEmpty()) throw PolicyException("empty_allowed_list")
        CapturedTask(0, resolved, AppliedPolicyCounts(installed.size, packages.size - installed.size), AppProxyPolicy(user, RemoteEndpoint(node.address, node.port))).invoke()
        return builder.establish()
    }

    /** Main thread: the attempt passed its check. */
    private fun onConnected(holder: ConnectionHolder, node: NodeProfile) {
        connectTimer?.endedAt = SystemClock.elapsedRealtime()
        state = VpnState.Connected
        failureRepair.clearAutoRepairState()
        val now = System.currentTimeMillis()
        val base = holder.statsSource.traffic()
        stats = VpnSessionStats(0L, 0L, 0L, 0L, now, now, base.downBytes, base.upBytes, base.downBytes, base.upBytes)
        val session = TrafficSessionCheckpoint(UUID.randomUUID().toString(), UUID.randomUUID().toString(), now, node.id, routeSelection, node.protocol, 0L, 0L)
        trafficSession = session
        VpnRecoveryStore.recoveryRequests.saveTrafficCheckpoint(this, session)
        logConnectResult("connect_succ", node, null)
        val policy = (systemConfig ?: RemotePolicyProvider.getSystemConfig(this)).autoDisconnectPolicy
        autoDisconnectController = ThroughputTracker(policy, SystemClock.elapsedRealtime())
        autoDisconnectSessionId = session.sessionId
        autoDisconnectWarningId = ""
        VpnServiceQuery(this, 10).invoke()
        publishStatus()
        mainHandler.postDelayed(StatsPoller(this), 3000L)
    }

    /** Main thread: the connect ends without a connection. */
    private fun fail(errorType: String) {
        connectTimer?.endedAt = SystemClock.elapsedRealtime()
        val holder = current
        current = null
        holder?.let { closeAttempt(it) }
        Log.w(TAG, "Connect failed: $errorType")
        logConnectResult("connect_failed", holder?.snapshot?.node, errorType)
        VpnServiceQuery(this, 1).invoke()
        connectId++
        state = VpnState.Failed
        publishStatus()
        stopSelf()
    }

    private fun disconnect(stoppedReason: String, trigger: String) {
        if (state == VpnState.Connected) updateConnectedStats()
        val holder = current
        if (holder != null) {
            state = VpnState.Disconnecting
            publishStatus()
            holder.closing = true
        }
        connectId++
        connectTimer?.endedAt = SystemClock.elapsedRealtime()
        current = null
        holder?.let { closeAttempt(it) }
        trafficSession?.let { closeTrafficSession(it, trigger) }
        trafficSession = null
        stats = null
        autoDisconnectController = null
        autoDisconnectSessionId = ""
        autoDisconnectWarningId = ""
        state = VpnState.Idle
        publishStatus(stoppedReason)
        stopSelf()
    }

    /** The session's traffic is accounted for good and its checkpoint dropped. */
    private fun closeTrafficSession(session: TrafficSessionCheckpoint, trigger: String) {
        VpnRecoveryStore.recoveryRequests.saveCheckpoint(this, session.sessionId, session.rxBytes, session.txBytes, true)
        AnalyticsTracker.INSTANCE.logConnectClosed(
            session.eventId, session.sessionId, session.txBytes, session.rxBytes,
            (System.currentTimeMillis() - session.startedAtEpochMillis) / 1000L,
            session.groupId, session.nodeId, session.protocol, trigger,
        )
        VpnRecoveryStore.recoveryRequests.clearCheckpoint(this)
    }

    private fun logConnectResult(action: String, node: NodeProfile?, errorType: String?) {
        val durations = connectTimer?.snapshot()
        AnalyticsTracker.logProAction(
            action, acceptedRecoveryRequest, routeSelection, node?.id, node?.protocol, node?.minerType?.toString(),
            node?.network, attemptedNodeIds.size - (if (errorType == null) 1 else 0), CONNECT_TIMEOUT_MS, null, errorType, errorType, null, node?.country,
            connectTimer?.phase(), durations?.preparationMs, durations?.connectionMs, node?.let { NodeConfigHolder(it).telemetryContext }, 0,
        )
    }

    /** Samples the core's traffic: session totals, speeds, the checkpoint and the status. */
    fun updateConnectedStats() {
        val holder = current ?: return
        val previous = stats ?: return
        val traffic = holder.statsSource.traffic()
        val now = System.currentTimeMillis()
        val elapsedMs = (now - previous.lastSampleAtEpochMillis).coerceAtLeast(1L)
        val down = (traffic.downBytes - previous.baseDownBytes).coerceAtLeast(0L)
        val up = (traffic.upBytes - previous.baseUpBytes).coerceAtLeast(0L)
        stats = VpnSessionStats.copy(
            previous, down, up,
            (traffic.downBytes - previous.lastDownBytes).coerceAtLeast(0L) * 1000L / elapsedMs,
            (traffic.upBytes - previous.lastUpBytes).coerceAtLeast(0L) * 1000L / elapsedMs,
            now, traffic.downBytes, traffic.upBytes, 0,
        )
        trafficSession?.copy(txBytes = up, rxBytes = down)?.let {
            trafficSession = it
            VpnRecoveryStore.recoveryRequests.saveTrafficCheckpoint(this, it)
        }
        publishStatus()
    }

    private fun sessionBytes(): Long = stats?.let { it.downBytes + it.upBytes } ?: 0L

    /**
     * Feeds the tracker one sample per check interval: a session over its traffic limit, or idle
     * (less than the idle threshold over the idle window) once it has run long or carried enough,
     * gets a warning; the warning becomes a stop at its deadline unless the user continues, and an
     * idle warning is withdrawn when traffic resumes.
     */
    fun evaluateAutoDisconnect() {
        val tracker = autoDisconnectController ?: return
        if (tracker.closed || state != VpnState.Connected) return
        val policy = tracker.config
        val now = SystemClock.elapsedRealtime()
        val bytes = sessionBytes()
        val warning = tracker.warning
        val event: SessionEvent? = when {
            warning != null && now >= warning.deadlineElapsedMs -> Stop(warning.reason)
            warning != null -> if (warning.reason == IDLE && bytes - tracker.lastSample.bytes >= policy.idleThresholdBytes) {
                tracker.reset(now, bytes, "traffic_resumed")
            } else null
            now < tracker.lastSampleTime -> null
            else -> {
                tracker.lastSampleTime = now + policy.checkIntervalSeconds * 1000L
                tracker.lastSample = Sample(now, bytes)
                tracker.samples.addLast(tracker.lastSample)
                // The oldest sample kept is the newest one at least an idle window old.
                while (tracker.samples.size > 1 && (tracker.samples.elementAt(1) as Sample).timestamp <= now - policy.idleWindowSeconds * 1000L) {
                    tracker.samples.removeFirst()
                }
                val idleDelta = tracker.computeDelta(now, bytes)
                val substantial = now - tracker.startedAt >= policy.minConnectedSeconds * 1000L || bytes >= policy.minSessionBytes
                when {
                    policy.sessionLimitBytes > 0 && bytes - tracker.baseBytes >= policy.sessionLimitBytes ->
                        Warning(SESSION_TRAFFIC_LIMIT, now + policy.warningSeconds * 1000L)
                    idleDelta != null && substantial && idleDelta < policy.idleThresholdBytes ->
                        Warning(IDLE, now + policy.warningSeconds * 1000L)
                    else -> null
                }
            }
        }
        when (event) {
            is Warning -> {
                tracker.warning = event
                tracker.warned = true
                autoDisconnectWarningId = UUID.randomUUID().toString()
                publishStatus()
            }
            is Stop -> {
                AnalyticsTracker.INSTANCE.logEvent("auto_disconnect", mapOf("reason_key" to event.reason))
                disconnect(event.reason, "auto_disconnect")
            }
            is Cancel -> {
                autoDisconnectWarningId = ""
                publishStatus()
            }
        }
    }

    /** "Keep connection" on the warning the user saw; a stale or foreign warning is ignored. */
    private fun continueSession(sessionId: String, warningId: String) {
        val tracker = autoDisconnectController ?: return
        if (warningId.isEmpty() || sessionId != autoDisconnectSessionId || warningId != autoDisconnectWarningId) return
        val bytes = sessionBytes()
        // The traffic limit counts again from here.
        if (tracker.warning?.reason == SESSION_TRAFFIC_LIMIT) tracker.baseBytes = bytes
        tracker.reset(SystemClock.elapsedRealtime(), bytes, "user_continue")
        autoDisconnectWarningId = ""
        publishStatus()
        VpnServiceQuery(this, 9).invoke()
    }

    /** Writes the zeroping_vpn_status prefs and sends the STATUS broadcast. */
    fun publishStatus(stoppedReason: String = "") {
        val connecting = state == VpnState.Preparing || state == VpnState.Connecting || state == VpnState.Verifying
        val text = when (state) {
            VpnState.Preparing, VpnState.Connecting -> "Connecting"
            VpnState.Verifying -> "Verifying"
            VpnState.Connected -> "Connected"
            VpnState.Disconnecting -> "Disconnecting"
            else -> "Disconnected"
        }
        val live = connecting || state == VpnState.Connected || state == VpnState.Disconnecting
        val nodeId = if (live) current?.name.orEmpty() else ""
        val version = if (live) activeConfig?.configVersion.orEmpty() else ""
        val route = if (live) routeDisplay else ""
        val phase = if (connecting) connectTimer?.phase().orEmpty() else ""
        val work = if (state == VpnState.Preparing) preparationWork else ""
        val s = stats
        val now = System.currentTimeMillis()
        getSharedPreferences(STATUS_PREFS, MODE_PRIVATE).edit()
            .putString("status", text).putString("node_id", nodeId).putString("config_version", version)
            .putString("route_display", route).putLong("down_bytes", s?.downBytes ?: 0L).putLong("up_bytes", s?.upBytes ?: 0L)
            .putLong("down_speed", s?.downSpeedBytesPerSecond ?: 0L).putLong("up_speed", s?.upSpeedBytesPerSecond ?: 0L)
            .putLong("updated_at", now).putString("connection_phase", phase).putString("preparation_work", work)
            .putString("process_generation", SessionIds.sessionId)
            .apply()
        val intent = Intent(ACTION_STATUS).setPackage(packageName)
            .putExtra("extra_process_generation", SessionIds.sessionId)
            .putExtra("extra_status_published_at", now)
            .putExtra("extra_status_text", text)
            .putExtra("extra_node_id", nodeId)
            .putExtra("extra_config_version", version)
            .putExtra("extra_down_bytes", s?.downBytes ?: 0L)
            .putExtra("extra_up_bytes", s?.upBytes ?: 0L)
            .putExtra("extra_down_speed_bps", s?.downSpeedBytesPerSecond ?: 0L)
            .putExtra("extra_up_speed_bps", s?.upSpeedBytesPerSecond ?: 0L)
            .putExtra("extra_route_display", route)
            .putExtra("extra_connection_phase", phase)
            .putExtra("extra_preparation_work", work)
        if (stoppedReason.isNotEmpty()) intent.putExtra("auto_disconnect_stopped_reason", stoppedReason)
        sendBroadcast(intent)
    }

    private fun post(task: () -> Any?) {
        mainHandler.post(TaskRunner2(1, task))
    }

    private fun connecting() = state == VpnState.Preparing || state == VpnState.Connecting || state == VpnState.Verifying

    /** Process-wide state of the automatic repair tried after a failed connect. */
    class FailureRepair {
        @Volatile
        var repairAttempted = false

        fun clearAutoRepairState() {
            repairAttempted = false
        }
    }

    companion object {
        private const val TAG = "ZeroPingVpnService"
        const val ACTION_CONNECT = "com.zero.ping.vpn.action.CONNECT"
        const val ACTION_DISCONNECT = "com.zero.ping.vpn.action.DISCONNECT"
        const val ACTION_AUTO_DISCONNECT_CONTINUE = "com.zero.ping.vpn.action.AUTO_DISCONNECT_CONTINUE"
        const val ACTION_STATUS = "com.zero.ping.vpn.action.STATUS"
        const val EXTRA_RECOVERY_REQUEST = "extra_recovery_request"
        const val STATUS_PREFS = "zeroping_vpn_status"

        /** The route the user chose on the Routes tab ("auto", a group id or "node_<id>"). */
        const val ROUTE_PREFS = "zeroping_route"
        const val ROUTE_KEY = "selected_route"
        const val CONNECT_TIMEOUT_MS = 60_000L
        const val SESSION_TRAFFIC_LIMIT = "session_traffic_limit"
        const val IDLE = "idle"

        @JvmStatic
        @Volatile
        var runningService: ZeroPingVpnService? = null

        @JvmField
        val failureRepair = FailureRepair()

        /** Reports a failed connect as a node refresh with reason connection_failure. */
        private val connectionFailureMonitor = ReviewLambdaDispatcher(1)

        /** Connect workers: preparation and one per attempt. */
        @JvmField
        val executor: ExecutorService = Executors.newCachedThreadPool(NamedThreadFactory(1, "vpn-connect", true))

        /** Runs a callback posted for the service; a failure is logged, not thrown. */
        @JvmStatic
        fun invokeCallback(task: () -> Any?): Any? = try {
            task()
        } catch (e: Exception) {
            Log.w("ZeroPingVpnService", "Callback failed", e)
            null
        }

        /** The 60 s deadline; the connect phase starting moves it, so it fires again then. */
        @JvmStatic
        fun onConnectionSessionTimeout(svc: ZeroPingVpnService, timer: ConnectTimer, attemptId: Int) {
            if (attemptId != svc.connectId || timer !== svc.connectTimer || timer.endedAt != null) return
            if (!timer.isTimedOut()) {
                svc.mainHandler.postDelayed(DispatchRunnable(svc, attemptId, timer, 0), timer.deadline() - SystemClock.elapsedRealtime())
                return
            }
            if (svc.connecting()) svc.fail("connect_timeout")
        }

        /** A refused CONNECT: the service stops unless it is running a connection. */
        @JvmStatic
        fun stopRejectedStart(svc: ZeroPingVpnService, startId: Int) {
            Log.i(TAG, "Connect request refused: not the active request")
            if (svc.state == VpnState.Idle || svc.state == VpnState.Failed) svc.stopSelf(startId)
        }

        /** Drops the auto-disconnect tracking when the policy is off or premium is exempt. */
        @JvmStatic
        fun disableAutoDisconnectIfPolicyOff(svc: ZeroPingVpnService) {
            val policy = svc.autoDisconnectController?.config ?: return
            if (!policy.enabled || policy.premiumExempt && EntitlementManager.isPremium()) {
                svc.autoDisconnectController = null
                svc.autoDisconnectSessionId = ""
                svc.autoDisconnectWarningId = ""
            }
        }

        @JvmStatic
        fun requestAutoDisconnectEvaluation(svc: ZeroPingVpnService) {
            svc.evaluateAutoDisconnect()
        }

        @JvmStatic
        fun scheduleAutoDisconnectEvaluation(svc: ZeroPingVpnService): Any? = svc.mainHandler.post(ServiceRunnable(svc, 1))

        @JvmStatic
        fun schedulePolicyAutoDisconnectCheck(svc: ZeroPingVpnService): Any? = svc.mainHandler.post(ServiceRunnable(svc, 0))

        @JvmStatic
        fun hasNetwork(svc: ZeroPingVpnService): Any? =
            svc.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null

        /** A connect that failed, also in its repair pass, leaves the next connect free to repair again. */
        @JvmStatic
        fun clearRepairOnSessionFailure(svc: ZeroPingVpnService): Any? {
            failureRepair.clearAutoRepairState()
            return null
        }

        @JvmStatic
        fun clearPreparationWork(svc: ZeroPingVpnService): Any? {
            svc.preparationWork = ""
            if (svc.state == VpnState.Preparing) svc.publishStatus()
            return null
        }

        @JvmStatic
        fun publishConfigPreparingStatus(svc: ZeroPingVpnService): Any? {
            if (svc.state != VpnState.Preparing) return null
            svc.preparationWork = "config"
            svc.publishStatus()
            return null
        }

        @JvmStatic
        fun snapshotAttemptedNodeIds(svc: ZeroPingVpnService): Any? = svc.attemptedNodeIds.toSet()

        /** The client settings (auto-disconnect policy, ping cache, verify timeout) for this connect. */
        @JvmStatic
        fun awaitPolicyReady(svc: ZeroPingVpnService): Any? {
            val policy = RemotePolicyProvider.getSystemConfig(svc)
            svc.systemConfig = policy
            return policy
        }

        @JvmStatic
        fun publishPreConnectionStatus(svc: ZeroPingVpnService): Any? {
            if (svc.state != VpnState.Preparing) return null
            svc.preparationWork = ""
            svc.publishStatus()
            return null
        }

        /**
         * The stored config if it is usable, once a node refresh in flight has ended. The repair pass
         * after a failed connect refreshes the nodes first (reason connection_failure).
         */
        @JvmStatic
        fun awaitRemoteConfigRefresh(svc: ZeroPingVpnService): Any? {
            if (failureRepair.repairAttempted) connectionFailureMonitor.invoke(svc, ProbeScope())
            while (ConfigApiRefresher.inFlightRequest != null && svc.connecting()) Thread.sleep(100L)
            return (RemoteConfigManager.loadActiveConfig(svc) as? DecryptSuccess)?.config?.takeIf(NodePoolHolder.getStore()::isUsable)
        }

        @JvmStatic
        fun fetchRouteSelection(svc: ZeroPingVpnService): Any? =
            svc.getSharedPreferences(ROUTE_PREFS, MODE_PRIVATE).getString(ROUTE_KEY, null)?.takeIf { it.isNotBlank() } ?: "auto"

        /** The config's node pool, or a pool of its single node. */
        @JvmStatic
        fun orDefaultRouteConfig(svc: ZeroPingVpnService, config: ActiveConfig): Any? =
            config.nodePool ?: NodePool(nodes = listOfNotNull(config.node))

        /** Preparing with the config known: the nodes are being chosen by their pings. */
        @JvmStatic
        fun publishPreparingStatus(svc: ZeroPingVpnService, config: ActiveConfig): Any? {
            if (svc.state != VpnState.Preparing) return null
            svc.activeConfig = config
            svc.preparationWork = "ping"
            svc.publishStatus()
            return null
        }

        /** The first attempt starts the connect phase of the timer. */
        @JvmStatic
        fun publishConnectingState(svc: ZeroPingVpnService, node: NodeProfile, config: ActiveConfig): Any? {
            if (svc.current?.name != node.id || !svc.connecting()) return null
            svc.connectTimer?.let { timer -> synchronized(timer) { if (timer.startedAt == null) timer.startedAt = SystemClock.elapsedRealtime() } }
            svc.state = VpnState.Connecting
            svc.publishStatus()
            return null
        }

        @JvmStatic
        fun markVerifyingState(svc: ZeroPingVpnService, node: NodeProfile, config: ActiveConfig): Any? {
            if (svc.current?.name != node.id || svc.state != VpnState.Connecting) return null
            svc.state = VpnState.Verifying
            svc.publishStatus()
            return null
        }

        /** The next candidate after a failed attempt: one not tried yet in this connect. */
        @JvmStatic
        fun pickCandidateNode(
            session: ZeroPingVpnService,
            current: ActiveConfig,
            activeConfig: NodeConfigHolder,
            config: List<*>,
            rejected: ConnectionHolder,
        ): Any? = config.filterIsInstance<NodeProfile>().firstOrNull {
            it.id != activeConfig.node.id && it.id != rejected.name && it.id !in session.attemptedNodeIds
        }

        /** Worker: one attempt; its failure goes back to the main thread. */
        @JvmStatic
        fun runConnectWorker(holder: ConnectionHolder, svc: ZeroPingVpnService, config: ActiveConfig) {
            try {
                TaskRunner(svc, config, holder.snapshot.node, holder, 0).invoke()
            } catch (t: Throwable) {
                svc.mainHandler.post(MultiTaskRunnable(4, svc, holder, t))
            }
        }

        /**
         * Worker: tunnel, Xray config from the node with country routing, core start, then the
         * check through the core's SOCKS inbound. The attempt's scope stops the core and closes
         * the tunnel when the attempt ends, also when it ended while the core was starting.
         */
        @JvmStatic
        fun startSession(svc: ZeroPingVpnService, config: ActiveConfig, node: NodeProfile, holder: ConnectionHolder): Any? {
            svc.post(VpnServiceTask(svc, node, config, 1))
            val xrayConfig = XrayConfigBuilder.buildFullConfig(node, CountryRoutingTable.routingFor(ConfigParser.localRegion(svc)))
            holder.engine.ensureActive()
            holder.tunnelFd = svc.establishTunnel(node)
            val started = holder.statsSource.startCore(svc, xrayConfig, holder.tunnelFd?.fd ?: -1)
            holder.engine.register {
                holder.statsSource.stopCore()
                holder.tunnelFd?.close()
            }
            holder.engine.ensureActive()
            if (!started.success) throw IllegalStateException("core_start_failed: " + started.message, started.throwable)
            svc.post(VpnServiceTask(svc, node, config, 0))
            val timeoutMs = (svc.systemConfig ?: RemotePolicyProvider.getSystemConfig(svc)).vpnConnectionVerifyTimeoutMs
            val result = ConnectivityChecker(holder.statsSource, timeoutMs).probe(ConfigParser.probeUrl(node), "tunnel_state")
            if (result is Failure) throw IOException(result.errorType + ": " + result.message)
            svc.post(CapturedTask(1, holder, svc, { svc.onConnected(holder, node) }))
            return result
        }

        /** Makes a checked attempt the connection, unless the connect moved on meanwhile. */
        @JvmStatic
        fun commitAttemptResult(holder: ConnectionHolder, svc: ZeroPingVpnService, then: () -> Any?): Any? {
            if (holder !== svc.current || holder.stopped || svc.state != VpnState.Verifying) {
                svc.closeAttempt(holder)
                return null
            }
            return then()
        }

        /**
         * An attempt failed: the next candidate, else one repair pass (node refresh, then the nodes
         * not tried yet), else the connect fails.
         */
        @JvmStatic
        fun handleAttemptFailure(svc: ZeroPingVpnService, holder: ConnectionHolder, error: Throwable) {
            svc.closeAttempt(holder)
            if (holder !== svc.current || !svc.connecting()) return
            Log.w(TAG, "Attempt on node ${holder.name} failed: ${error.message}")
            val config = svc.activeConfig ?: return svc.fail("no_config")
            val next = ProbeOutcome(svc, config, holder.snapshot, svc.candidates, holder).invoke() as NodeProfile?
            if (next != null) return svc.startAttempt(config, next)
            if (!failureRepair.repairAttempted) {
                failureRepair.repairAttempted = true
                svc.state = VpnState.Preparing
                val id = svc.connectId
                executor.execute { svc.prepare(id) }
                return
            }
            svc.fail(error.message ?: error.javaClass.simpleName)
        }

        /** Analytics of the split tunnelling applied to the session. */
        @JvmStatic
        fun reportAppProxyPolicyApplied(resolved: ResolvedAppProxyPolicy, counts: AppliedPolicyCounts, policy: AppProxyPolicy): Any? {
            Log.i(TAG, "$policy applied: $counts")
            return AnalyticsTracker.INSTANCE.logEvent(
                "app_proxy_policy_applied",
                mapOf(
                    "app_proxy_mode" to resolved.mode.wireName,
                    "selected_count" to resolved.selectedCount.toString(),
                    "effective_count" to counts.effectiveCount.toString(),
                    "unavailable_count" to counts.unavailableCount.toString(),
                ),
            )
        }
    }
}
