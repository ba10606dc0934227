package com.zero.ping.vpn.vpn

import android.content.Context
import android.content.Intent
import android.os.Looper
import app.codec.ProxyHandler
import app.config.RemotePolicyProvider
import app.proxy.ProxyMode
import app.tasks2.ConnectivityChecker
import app.tasks2.ProxiedHttpConnection
import app.tasks2.SessionIds
import app.tasks2.TrafficSessionCheckpoint
import app.tasks2.VpnIntents
import app.tasks2.VpnRecoveryStore
import app.tasks2.VpnState
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The VPN service from its intents: connect, status, disconnect, failures and auto-disconnect. */
@RunWith(RobolectricTestRunner::class)
class ZeroPingVpnServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var host: VpnHost
    private var controller: ServiceController<ZeroPingVpnService>? = null

    @Before
    fun setUp() {
        // Built before each test, so every test gets fresh fake system services and a reset core
        // environment.
        host = VpnHost(context)
    }

    @After
    fun tearDown() {
        // controller stays null when a test never built the service, and then nothing is
        // destroyed.
        controller?.destroy()
        host.close()
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
        // Clears the file a test pointed remote config at and reloads it, so the auto-disconnect
        // policy does not reach later tests.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    private val work get() = host.work
    private val servers get() = host.servers
    private fun stateServer(status: Int) = host.stateServer(status)
    private fun seedNodes(vararg statePorts: Int) = host.seedNodes(*statePorts)

    private fun start(intent: Intent): ZeroPingVpnService {
        // The first start builds and creates the service and delivers the intent with startId 1.
        // Later starts reuse the same controller, so the same instance gets the new intent with
        // startId 2.
        controller = controller?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(ZeroPingVpnService::class.java, intent).create().startCommand(0, 1)
        return controller!!.get()
    }

    /**
     * By default this uses the current recovery request and creates one if none exists. A test can
     * pass an older request id instead.
     */
    private fun connect(request: String = VpnRecoveryStore.recoveryRequests.getOrCreateRequest(context)): ZeroPingVpnService =
        start(Intent(context, ZeroPingVpnService::class.java).setAction("com.zero.ping.vpn.action.CONNECT").putExtra("extra_recovery_request", request))

    private fun until(condition: () -> Boolean) {
        // Up to 1000 rounds of draining the main looper and then sleeping 20 ms, about 20 s of
        // real time, before failing.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, with no real waiting.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun statusBroadcasts() = shadowOf(context).broadcastIntents.filter { it.action == "com.zero.ping.vpn.action.STATUS" }

    /**
     * Uses a 500 ms connect timeout. A refused or timed-out connect gives false.
     */
    private fun coreListening() = runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", 10808), 500) } }.isSuccess

    private fun analyticsEvents(name: String) = FirebaseAnalytics.getInstance(context).events.filter { it.key == name }.map { it.value }

    @Test
    fun connectIntentReachesConnectedThroughTheCoreAndPublishesItsStatus() {
        seedNodes(stateServer(204))
        // The bypassed package is not installed, so the policy event counts it as unavailable and
        // only this app as effective.
        ProxyHandler(context).savePolicy(ProxyMode.BYPASS_SELECTED, setOf("com.example.gone"))
        val service = connect()
        // Waiting for either end state lets a failure show up as a failed assertion instead of a
        // polling timeout.
        until { service.state == VpnState.Connected || service.state == VpnState.Failed }

        assertEquals(VpnState.Connected, service.state)
        assertTrue(coreListening())
        val broadcasts = statusBroadcasts()
        assertTrue(broadcasts.all { it.getStringExtra("extra_process_generation") == SessionIds.sessionId })
        // distinct keeps first-seen order, so the three statuses must first appear in this order,
        // while repeats are allowed.
        assertEquals(listOf("Connecting", "Verifying", "Connected"), broadcasts.map { it.getStringExtra("extra_status_text") }.distinct())
        assertTrue(broadcasts.any { it.getStringExtra("extra_connection_phase") == "preparing" && it.getStringExtra("extra_preparation_work") == "config" })
        assertTrue(broadcasts.any { it.getStringExtra("extra_status_text") == "Connecting" && it.getStringExtra("extra_connection_phase") == "connecting" })
        val connected = broadcasts.last()
        assertEquals("node_a", connected.getStringExtra("extra_node_id"))
        assertEquals("node_a", connected.getStringExtra("extra_route_display"))
        val status = VpnIntents.loadVpnStatus(context)
        assertEquals("Connected", status.status)
        assertEquals("node_a", status.nodeId)
        assertEquals(connected.getStringExtra("extra_config_version"), status.configVersion)
        assertTrue(VpnIntents.isVpnActive())
        // The app-proxy policy on the tunnel: this app and the uninstalled package stay outside.
        val policy = analyticsEvents("app_proxy_policy_applied").single()
        assertEquals("bypass_selected", policy.getString("app_proxy_mode"))
        assertEquals("1", policy.getString("effective_count"))
        assertEquals("1", policy.getString("unavailable_count"))
    }

    @Test
    fun liveTrafficIsCountedCheckpointedAndAccountedWhenTheUserDisconnects() {
        val state = stateServer(204)
        seedNodes(state)
        val request = VpnRecoveryStore.recoveryRequests.getOrCreateRequest(context)
        val service = connect(request)
        until { service.state == VpnState.Connected }

        // Traffic through the tunnel goes through the core's SOCKS inbound.
        assertEquals(204, ProxiedHttpConnection(URL("http://127.0.0.1:$state/state"), ConnectivityChecker.SOCKS_PROXY).responseCode)
        // Three seconds on the looper clock let the service publish byte counts and write a
        // traffic checkpoint that matches them.
        advance(3)
        val live = VpnIntents.loadVpnStatus(context)
        assertTrue(live.downBytes > 0 && live.upBytes > 0)
        assertEquals(live.downBytes, statusBroadcasts().last().getLongExtra("extra_down_bytes", 0L))
        val checkpoint = VpnRecoveryStore.loadCheckpoint(context)!!
        assertEquals(live.downBytes, checkpoint.rxBytes)

        // Sent through the same controller, so the running service handles it.
        start(VpnIntents.disconnectIntent(context, userInitiated = true))

        assertEquals(VpnState.Idle, service.state)
        assertEquals("Disconnected", VpnIntents.loadVpnStatus(context).status)
        assertFalse(coreListening())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // After a user disconnect, the recovery request id is cleared to an empty string.
        assertEquals("", VpnRecoveryStore.recoveryRequests.currentRequestId(context))
        val traffic = context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE)
        assertNull(traffic.getString("checkpoint", null))
        // The checkpoint is removed and its received bytes are added to the running total.
        assertEquals(live.downBytes, traffic.getLong("total_rx_bytes", 0L))
        assertEquals("user", analyticsEvents("pro_action2").last().getString("trigger"))
    }

    @Test
    fun aSessionLeftByADeadProcessIsClosedWhenTheServiceStartsAgain() {
        // A session that started a minute ago. Its 5000 is the received count later found in
        // total_rx_bytes, and commit writes it before the service exists.
        val session = TrafficSessionCheckpoint("s1", "e1", System.currentTimeMillis() - 60_000, "node_a", "auto", "vless", 300L, 5000L)
        context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE).edit().putString("checkpoint", session.toJson().toString()).commit()

        // Only create() runs, with no start command, so the leftover session must be closed on
        // creation.
        controller = Robolectric.buildService(ZeroPingVpnService::class.java).create()

        val traffic = context.getSharedPreferences("zeroping_traffic_session", Context.MODE_PRIVATE)
        assertNull(traffic.getString("checkpoint", null))
        assertEquals(5000L, traffic.getLong("total_rx_bytes", 0L))
        val closed = analyticsEvents("pro_action2").last()
        assertEquals("connect_closed", closed.getString("action"))
        assertEquals("process_recovery", closed.getString("trigger"))
    }

    @Test
    fun aNodeThatFailsTheTunnelCheckIsFollowedByTheNext() {
        // node_a's endpoint answers 503 and fails the tunnel check, while node_b's answers 204.
        seedNodes(stateServer(503), stateServer(204))
        val service = connect()
        until { service.state == VpnState.Connected || service.state == VpnState.Failed }

        assertEquals(VpnState.Connected, service.state)
        assertEquals("node_b", VpnIntents.loadVpnStatus(context).nodeId)
        assertEquals(setOf("node_a", "node_b"), service.attemptedNodeIds.toSet())
        // Only node_a counts as failed.
        assertEquals("1", analyticsEvents("pro_action2").last().getString("failed_count"))
    }

    @Test
    fun aConnectStillUnverifiedAfter60SecondsTimesOut() {
        // The node's state endpoint takes the request and never answers.
        val silent = ServerSocket(0)
        servers.add(silent)
        // Accepted sockets go into servers so that host.close() closes them. Closing silent makes
        // accept throw, and runCatching turns that into the end of the loop.
        Thread { runCatching { while (true) servers.add(silent.accept()) } }.start()
        seedNodes(silent.localPort)
        val service = connect()
        until { service.state == VpnState.Verifying }

        // 59 s after Verifying, the attempt is still waiting. Two more seconds, 61 in all, pass
        // the 60-second limit.
        advance(59)
        assertEquals(VpnState.Verifying, service.state)
        advance(2)

        assertEquals(VpnState.Failed, service.state)
        assertEquals("Disconnected", VpnIntents.loadVpnStatus(context).status)
        assertFalse(coreListening())
        assertEquals("connect_timeout", analyticsEvents("pro_action2").last().getString("error_type"))
    }

    @Test
    fun anIdleSessionIsWarnedCanBeContinuedAndIsStoppedAtTheDeadline() {
        val settings = File(work, "auto-disconnect.json")
        // Checks every 3 s over a 6 s idle window. Fewer than 1000 bytes counts as idle, there is
        // no minimum connected time, and a 30 s warning comes before the stop.
        val policy = JSONObject().put("enabled", true).put("premium_exempt", false).put("check_interval_seconds", 3)
            .put("idle_window_seconds", 6).put("idle_threshold_bytes", 1000).put("min_connected_seconds", 0).put("warning_seconds", 30)
        // The policy goes in as a JSON string under config_sys, in the file that FILE_PROPERTY
        // points remote config at.
        settings.writeText(JSONObject().put("config_sys", JSONObject().put("auto_disconnect", policy).toString()).toString())
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, settings.path)
        RemotePolicyProvider.fetchRemotePolicy(context) {}
        seedNodes(stateServer(204))
        val service = connect()
        until { service.state == VpnState.Connected }

        // Six idle seconds fill one idle window, which raises the warning snapshot.
        advance(6)
        val warning = VpnIntents.currentAutoDisconnectSnapshot()!!
        assertEquals("idle", warning.reason)

        // Continuing with the warning's own session and warning ids clears the snapshot and keeps
        // the tunnel up.
        start(VpnIntents.autoDisconnectContinueIntent(context, warning.sessionId, warning.warningId))
        assertNull(VpnIntents.currentAutoDisconnectSnapshot())
        assertEquals(VpnState.Connected, service.state)

        advance(6)
        assertNotNull(VpnIntents.currentAutoDisconnectSnapshot())
        // The 30-second warning runs out with no continue, so the session stops with reason idle.
        advance(30)

        assertEquals(VpnState.Idle, service.state)
        val stopped = statusBroadcasts().last()
        assertEquals("Disconnected", stopped.getStringExtra("extra_status_text"))
        assertEquals("idle", stopped.getStringExtra("auto_disconnect_stopped_reason"))
        assertFalse(coreListening())
    }

    @Test
    fun aConnectWhoseRecoveryRequestWasCancelledIsRefused() {
        seedNodes(stateServer(204))
        val request = VpnRecoveryStore.recoveryRequests.getOrCreateRequest(context)
        // Cancels the request before the connect that carries its id.
        VpnRecoveryStore.recoveryRequests.cancelRequest(context)

        val service = connect(request)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(VpnState.Idle, service.state)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The connect is refused before any status is published.
        assertTrue(statusBroadcasts().isEmpty())
        assertFalse(coreListening())
    }
}
