/*
 * Robolectric tests of the node-list path. A local ConfigBackend serves the list built by
 * nodeList, and ConfigApiRepository fetches and verifies it over the Config API, or falls back to
 * a GitHub catalog enabled through a Firebase Remote Config file. Results are checked through
 * returned outcomes, the stored active config and recorded Firebase Analytics events. setUp trusts
 * the work directory and builds a fresh backend before each test, and repository hands the
 * repository that backend's key id and public key. Tests share the work directory and the app's
 * preferences; tearDown closes both servers and resets the Remote Config file property.
 */
package app.config

import ads.ConfigMappingFunction
import ads.ConfigMergeTask
import app.bundle.store.BundlePrefsStore
import app.analytics.PingResultAggregator
import app.codec.ProxyHandler
import app.usage.UsageTracker
import backend.ConfigBackend
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import keystore.AndroidKeyStoreProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The node list from the backend stand-in, over the Config API and the GitHub catalog. */
@RunWith(RobolectricTestRunner::class)
class NodeListTest {
    /**
     * Working directory shared by the backend's files and the Remote Config file that useCatalog
     * writes.
     */
    private val work = File("target/backend")
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Bound to a free port chosen by the system and held open for the whole test, so connections
     * to node_a and node_c succeed; tearDown closes it.
     */
    private val nodePort = ServerSocket(0)
    private lateinit var backend: ConfigBackend
    /**
     * The recorded event list of the Analytics instance; tests clear it before the step they check
     * and filter it by event name.
     */
    private val analytics = FirebaseAnalytics.getInstance(context).events

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        ConfigBackend.trustBackend(work)
        // The node list points node_a and node_c at nodePort, while node_b gets a port that was
        // closed at once.
        backend = ConfigBackend(nodeList(nodePort.localPort), work, 443)
    }

    @After
    fun tearDown() {
        backend.close()
        nodePort.close()
        // Clearing the property before fetching again means the next fetch reads no test file, so
        // a catalog URL set by useCatalog does not stay active for later tests.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * The repository is given a key set with exactly one entry, the key id and base64 public key
     * of keyOf. Passing a different backend therefore makes the real backend's signatures fail to
     * match.
     */
    private fun repository(keyOf: ConfigBackend = backend) = ConfigApiRepository(
        ConfigMappingFunction(4),
        ProxyHandler(JSONObject().put("keys", JSONArray().put(JSONObject().put("key_id", keyOf.keyId).put("public_key", keyOf.publicKeyBase64()))).toString()),
    )

    /**
     * Builds the pull request from the device's region, app version, integrity and install
     * credentials, then replaces only marketIso; the default leaves it empty, while the catalog
     * tests pass US.
     */
    private fun request(market: String = "") = RemoteConfigManager.buildPullRequest(
        ConfigParser.localRegion(context), ConfigParser.appVersion(context), ConfigParser.deviceIntegrity(context),
        RemoteConfigManager.getInstallCredentials(context),
    ).copy(marketIso = market)

    /**
     * Writes a Remote Config file holding the GitHub catalog URL, points Remote Config at it and
     * fetches the policy, so later fallbacks may use the catalog; the fetch callback is ignored.
     */
    private fun useCatalog() {
        val settings = File(work, "remote-config.json")
        settings.writeText(JSONObject().put("github_node_catalog_url", "https://raw.githubusercontent.com/zeroping/nodes/main/").toString())
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, settings.path)
        RemotePolicyProvider.fetchRemotePolicy(context) {}
    }

    /**
     * Runs one Config API pull against the single test endpoint, inside a refresh session from
     * tryStart. The !! fails the test if tryStart gives null, and use closes the session
     * afterwards.
     */
    private fun pull(repository: ConfigApiRepository): ProbeOutcome =
        ConfigApiRefresher.instance.tryStart(context, "cold_start")!!.use {
            repository.tryEndpoints(context, listOf(ConfigApiEndpoint("https://api.zeroping.test/v1/active-config", "test")), request(), ProbeScope(), it)
        }

    @Test
    fun nodeRefreshIsRefusedWhereTheAppIsNotSignedWithTheReleaseKey() {
        // The signing check runs first; the test app is not release-signed, so the refresh stops
        // before any request is made.
        val result = RemoteConfigManager.refreshNodes(context, "cold_start")

        assertEquals(VerificationError.SigningCertInvalid, (result as ProbeFailure).reason)
        // The refusal stores no active config, and the backend counts no catalog request.
        assertSame(NoPersistedConfig.INSTANCE, RemoteConfigManager.loadActiveConfig(context))
        assertEquals(0, backend.catalogRequests)
    }

    @Test
    fun aRefreshSoonAfterTheLastOneIsThrottledAndReported() {
        val now = System.currentTimeMillis()
        // Records both a success and an attempt at the current time, so the resume trigger falls
        // inside the minimum interval.
        context.getSharedPreferences("config_api_refresh", 0).edit().putLong("last_success_time", now).putLong("last_attempt_time", now).commit()
        analytics.clear()

        // The regex accepts either 59 or 60, because the remaining part of the 60-minute interval
        // may be read at or just under a full hour.
        val result = RemoteConfigManager.refreshNodes(context, "resume") as SkipReasonResult

        // A resume waits for the 60-minute success interval of the default client settings.
        assertTrue(result.reason, result.reason.matches(Regex("Next refresh in (59|60) minutes")))
        // The throttle is reported exactly once, tagged with the trigger that was throttled.
        assertEquals(listOf("resume"), analytics.filter { it.key == "node_refresh_throttled" }.map { it.value.getString("trigger") })
        assertEquals(0, backend.catalogRequests)
    }

    @Test
    fun configApiDeliversTheNodesEncryptedForTheInstallKeyAndTheyAreKeptAcrossARestart() {
        // A single pull over the Config API; the cast fails the test unless it succeeded.
        val outcome = pull(repository()) as ProbeSuccess

        assertEquals(CacheSource.RemoteApi, outcome.source)
        // Nodes arrive in the order nodeList put them, and the first is marked as coming from the
        // network.
        assertEquals(listOf("node_a", "node_b", "node_c"), outcome.config.nodePool!!.nodes.map { it.id })
        assertEquals("api_network", outcome.config.nodePool!!.nodes[0].nodeConfigSource)
        // The request carried an install key whose id is the one this install keeps, so the
        // backend could encrypt for it.
        val sentKey = backend.lastApiRequest!!.getJSONObject("install_key")
        assertEquals(RemoteConfigManager.getOrCreateInstallKeyId(context), sentKey.getString("install_key_id"))

        // A new process: nothing in memory, the encrypted copy is read back from storage.
        val restored = repository().resolveCachedConfig(context)!!
        // The restored copy holds the same nodes in the same order, but is marked as read from the
        // cache.
        assertEquals(outcome.config.nodePool!!.nodes.map { it.id }, restored.nodePool!!.nodes.map { it.id })
        assertEquals("api_cache", restored.nodePool!!.nodes[0].nodeConfigSource)
    }

    @Test
    fun theUsageTheBackendKeepsForThisInstallComesBackAfterTheLocalCountIsLost() {
        // Counts 4000 sent and 1000 received bytes for one session before the first pull.
        UsageTracker.recordTraffic(context, "session-1", 4000, 1000, true)
        pull(repository()) as ProbeSuccess
        // The usage store starts again (a new usage id, nothing counted); the install key stays.
        context.getSharedPreferences("zeroping_user_usage", 0).edit().clear().commit()
        pull(repository()) as ProbeSuccess

        // The 4000 + 1000 bytes counted before the local store was cleared come back as 5000 from
        // the backend after the second pull.
        assertEquals(5000L, UsageTracker.readSnapshot(context).totalTrafficBytes)
    }

    @Test
    fun aBadSignatureOrAnExpiredConfigIsNotUsed() {
        // A second backend with its own key, closed at once; only its key id and public key are
        // used, so the real backend's signatures do not match the key the repository holds.
        val stranger = ConfigBackend(nodeList(1), work, 0)
        stranger.close()
        val rejected = pull(repository(keyOf = stranger)) as ProbeFailure2
        assertEquals(VerificationError.Unavailable, rejected.reason)
        assertEquals("Config signature invalid: signature_mismatch", rejected.message)

        // Sets expires_at one second in the past on the served list, so the next pull is refused
        // as expired.
        backend.nodeList.put("expires_at", System.currentTimeMillis() - 1000)
        val expired = pull(repository()) as ProbeFailure2
        assertEquals("Config has expired", expired.message)
        // Neither refusal leaves an active config stored.
        assertSame(NoPersistedConfig.INSTANCE, RemoteConfigManager.loadActiveConfig(context))

        // The same config as a signed GitHub catalog fails the catalog's content check.
        useCatalog()
        analytics.clear()
        // Asks for the catalog fallback after a failed API pull; when the catalog is unusable, the
        // failure that was passed in comes back unchanged, message "down" included.
        val fallback = repository().resolveFallback(context, request("US"), ProbeFailure2(VerificationError.Unavailable, "down"), ProbeScope())
        assertEquals("down", (fallback as ProbeFailure2).message)
        // Exactly one catalog result is logged, and its reason is catalog_unusable.
        assertEquals(listOf("catalog_unusable"), analytics.filter { it.key == "github_catalog_result" }.map { it.value.getString("error_reason") })
    }

    @Test
    fun autoTakesThePoolsFastestNodeWhateverItsCountry() {
        val pool = ConfigParser.parseNodePool(backend.activeConfig("DEF").getJSONObject("node_pool"), null)
        val pings = mapOf("node_a" to 195L, "node_b" to 180L, "node_c" to 35L)
        // Each node gets a fresh state with no failures, checked now, status NORMAL and its given
        // ping. node_c at 35 ms is fastest, and with a count of 1 the DE nodes at 180 and 195 ms
        // are left out.
        val states = pool.nodes.associate { it.id to NodePoolNodeState(0, System.currentTimeMillis(), pings.getValue(it.id), "NORMAL", it.renderedConfig) }

        // node_a and node_b are in DE, node_c in NL; all three are in the pool's one market group.
        assertEquals(listOf("node_c"), RemoteConfigManager.selectNodes(pool, "auto", states, AutoRangePolicy(30, 1)).map { it.id })
    }

    @Test
    fun catalogNodesArePingedMergedAndTheirPingStatesSurviveARestart() {
        useCatalog()
        // node_c is a candidate route node: its state endpoint is reached through the Xray core.
        // node_a's is fetched directly; the server sends a body of unknown length chunked to HTTP/1.1.
        val state = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 4)
        state.createContext("/state") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write("""{"status":"NORMAL"}""".toByteArray()) } }
        state.start()
        // node_c (index 2) gets miner type 2 and node_a (index 0) type 1, both with their state
        // port on this server; node_b keeps type 0 and its closed port.
        backend.nodeList.getJSONArray("nodes").getJSONObject(2).put("miner_type", 2).put("ping_port", state.address.port)
        backend.nodeList.getJSONArray("nodes").getJSONObject(0).put("miner_type", 1).put("ping_port", state.address.port)
        val repository = repository()

        // With the API treated as down, the nodes come from the GitHub catalog, and the catalog
        // file for market group DEF is written under noBackupFilesDir.
        val success = repository.resolveFallback(context, request("US"), ProbeFailure2(VerificationError.Unavailable, "down"), ProbeScope()) as ProbeSuccess
        assertEquals(CacheSource.Github, success.source)
        assertTrue(File(context.noBackupFilesDir, "github-node-catalog/a-def.bin").isFile)

        val nodes = success.config.nodePool!!.nodes
        @Suppress("UNCHECKED_CAST")
        val measured = BundlePrefsStore(context, null, NodeProbeTimeoutPolicy(2000, 2000, 2000), 0)
            .probe(nodes, emptyMap<String, Any>(), false, ProbeScope()) as ArrayList<ProbeTarget>
        // The state server is stopped only after probing, since both node_a and node_c query it.
        state.stop(0)
        // Two of the three probes succeed, because node_b's port refuses connections.
        assertEquals(2, measured.count { it is NodeProbeSuccess })
        val candidate = measured.single { it.endpoint == "node_c" } as NodeProbeSuccess
        assertEquals("candidate_route_state_measure NORMAL", "${candidate.checkType} ${candidate.serverStatus}")
        val direct = measured.single { it.endpoint == "node_a" } as NodeProbeSuccess
        assertEquals("direct_node_state NORMAL", "${direct.checkType} ${direct.serverStatus}")
        // Empties the aggregator and the event list before merging, so the ping_result events
        // checked below come from the merge alone.
        PingResultAggregator.flush(System.currentTimeMillis(), 0)
        analytics.clear()
        // Merges the catalog config with the probe results, passed as both result lists, under the
        // cold_start trigger. All three nodes are kept, failed node_b included, and the config is
        // stored as active.
        val merged = ConfigMergeTask(context, success, RefreshProbeResults(measured, measured), "cold_start", System.currentTimeMillis()).invoke() as ConfigPingSuccess
        assertEquals(3, merged.config.nodePool!!.nodes.size)
        assertTrue(RemoteConfigManager.loadActiveConfig(context) is DecryptSuccess)
        // Each probe result is counted for the ping_result telemetry of its trigger.
        PingResultAggregator.flush(System.currentTimeMillis(), 0)
        val pings = analytics.filter { it.key == "ping_result" }.map { it.value }
        assertEquals(setOf("cold_start"), pings.map { it.getString("ping_trigger") }.toSet())
        // node_b failed once and the other two not at all; the counts arrive as strings.
        assertEquals(mapOf("node_a" to "0", "node_b" to "1", "node_c" to "0"), pings.associate { it.getString("node_id") to it.getString("ping_failure_count") })

        // Restart the state store: it loads what it wrote to disk.
        NodePoolStateStore.executor.submit {}.get()
        // The empty task submitted just before waited for earlier writes to finish. Under the
        // store's lock, its flags and in-memory states are reset as they would be at the start of
        // a new process.
        synchronized(NodePoolStateStore.LOCK) {
            NodePoolStateStore.initialized = false
            NodePoolStateStore.persisting = false
            NodePoolStateStore.nodeStates = LinkedHashMap<Any, Any>()
        }
        // Loads the states back from disk; the empty task after it waits for any work initialize
        // gave the executor.
        NodePoolStateStore.initialize(context)
        NodePoolStateStore.executor.submit {}.get()
        @Suppress("UNCHECKED_CAST")
        val states = NodePoolStateStore.getFreshStatesForRequest(context, RemotePolicyProvider.getSystemConfig(context).toPingCachePolicy(), nodes) as Map<String, NodePoolNodeState>
        assertEquals(setOf("node_a", "node_c", "node_b"), states.keys)
        // The stored failure counts match the probe: none for node_a and one for node_b.
        assertEquals(0, states.getValue("node_a").failureCount)
        assertEquals(1, states.getValue("node_b").failureCount)
    }

    companion object {
        /** Three VLESS nodes; node_b's port is closed, so its probe fails. */
        fun nodeList(openPort: Int): JSONObject {
            // Builds one VLESS node over TCP with reality security at 127.0.0.1. The same port
            // serves as both connection and ping port, and every node is in route group auto.
            fun node(id: String, port: Int, country: String) = JSONObject()
                .put("id", id).put("display_name", id).put("country", country).put("city", "")
                .put("miner_type", 0).put("route_groups", JSONArray().put("auto")).put("ping_port", port)
                .put("address", "127.0.0.1").put("port", port).put("user_id", "0b8f2c51-54d3-4b0c-9d0e-6a4f3c2b1a00")
                .put("protocol", "vless").put("network", "tcp").put("security", "reality").put("encryption", "none")
                .put("server_name", "example.org").put("fingerprint", "chrome").put("public_key", "pk").put("short_id", "01")
            // Binds a free port and closes it at once, so the port is most likely unused and
            // connections to it are refused.
            val closed = ServerSocket(0).use { it.localPort }
            // Market group DEF with inventory revision 7: node_a and node_b are in DE, and node_c
            // is in NL.
            return JSONObject().put("market_group", "DEF").put("inventory_revision", 7).put(
                "nodes", JSONArray().put(node("node_a", openPort, "DE")).put(node("node_b", closed, "DE")).put(node("node_c", openPort, "NL")),
            )
        }
    }
}
