/*
 * Robolectric tests of the policy layer: RemotePolicyProvider values read from a local Remote
 * Config file, the decisions of RegionPolicy, node filtering and ranking by RemoteConfigManager,
 * and the Xray JSON that XrayConfigBuilder builds for a node. fetch writes the given values to a
 * file, points Remote Config at it, and requires the fetch callback to have run before it returns.
 * tearDown clears the property and fetches again, so later tests read no file. The shared pool
 * reuses NodeListTest's three nodes, with an auto group of all three and a de group of node_a and
 * node_b.
 */
package app.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Remote policy, the region gate, node selection and the Xray config a node gives. */
@RunWith(RobolectricTestRunner::class)
class PolicyTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * assertTrue(done) requires the callback to have run before fetchRemotePolicy returned.
     */
    private fun fetch(values: JSONObject) {
        val file = File("target/backend/policy-config.json").apply { parentFile.mkdirs(); writeText(values.toString()) }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
        var done = false
        RemotePolicyProvider.fetchRemotePolicy(context) { done = true }
        assertTrue(done)
    }

    /**
     * The SIM country is empty and the locale country is null, so tests steer the region only
     * through the network country and the timezone.
     */
    private fun signals(network: String = "", timezone: String = "Europe/Berlin") =
        RegionSignals(simCountryIso = "", networkCountryIso = network, timezoneRegion = timezone, localeCountry = null)

    @Test
    fun remoteConfigValuesChangeTheServicePolicyAndClientSettings() {
        // Before any fetch, the defaults need 3 ping miners and let a US network in.
        assertEquals(3, RemotePolicyProvider.getSystemConfig(context).minPingMinerCount)
        assertEquals(MarketAccess.Allowed, RegionPolicy.resolveRegion(signals("US"), RemotePolicyProvider.getPolicy(context), false)!!.status)

        // Blocks US and DE through a comma list, sets the reason key, and passes the client
        // settings as a JSON string inside config_sys.
        fetch(
            JSONObject()
                .put("service_scope_extra_blocked_markets", "us, de")
                .put("service_scope_blocked_reason_key", "region_closed")
                .put("config_sys", JSONObject().put("min_ping_miner_count", 1).put("config_api_min_refresh_minutes", 15).toString()),
        )

        val policy = RemotePolicyProvider.getPolicy(context)
        // The list is split, trimmed and upper-cased, so "us, de" becomes US and DE.
        assertEquals(setOf("US", "DE"), policy.extraBlockedMarkets)
        val settings = RemotePolicyProvider.getSystemConfig(context)
        assertEquals(1, settings.minPingMinerCount)
        assertEquals(15L, settings.configApiMinRefreshMinutes)
        // US is now blocked, with the reason key taken from Remote Config.
        val decision = RegionPolicy.resolveRegion(signals("US"), policy, false)!!
        assertEquals(MarketAccess.RegionBlocked, decision.status)
        assertEquals("region_closed", decision.reasonKey)
    }

    @Test
    fun regionGateBlocksChinaSignalsAndAppliesTheUnknownMarketBehaviour() {
        val policy = ConfigParser.defaultServiceScope()
        // A DE network with an Asia/Shanghai timezone is blocked, and the decision names the
        // timezone as its source.
        val china = RegionPolicy.resolveRegion(signals("DE", "Asia/Shanghai"), policy, false)!!
        assertEquals(MarketAccess.RegionBlocked, china.status)
        assertEquals("timezone_region", china.marketSource)
        // The same signals are allowed when the third argument is true.
        assertEquals(MarketAccess.Allowed, RegionPolicy.resolveRegion(signals("DE", "Asia/Shanghai"), policy, true)!!.status)

        // With no network country and no timezone, the market is unknown. It is allowed by
        // default, then limited or blocked as service_scope_unknown_market_behavior says.
        val unknown = signals(timezone = "")
        assertEquals(MarketAccess.Allowed, RegionPolicy.resolveRegion(unknown, policy, false)!!.status)
        fetch(JSONObject().put("service_scope_unknown_market_behavior", "limited"))
        assertEquals(MarketAccess.LimitedUnknownMarket, RegionPolicy.resolveRegion(unknown, RemotePolicyProvider.getPolicy(context), false)!!.status)
        fetch(JSONObject().put("service_scope_unknown_market_behavior", "blocked"))
        assertEquals(MarketAccess.RegionBlocked, RegionPolicy.resolveRegion(unknown, RemotePolicyProvider.getPolicy(context), false)!!.status)
    }

    private val pool = ConfigParser.parseNodePool(
        JSONObject()
            .put("groups", JSONArray()
                .put(JSONObject().put("id", "auto").put("route_groups", JSONArray().put("auto")).put("node_ids", JSONArray().put("node_a").put("node_b").put("node_c")))
                .put(JSONObject().put("id", "de").put("route_groups", JSONArray().put("de")).put("node_ids", JSONArray().put("node_a").put("node_b"))))
            .put("nodes", NodeListTest.nodeList(1000).getJSONArray("nodes")),
        "DEF",
    )

    /**
     * Builds a map entry from node id to a state with no failures, the given ping, check time and
     * status, and the node's rendered config.
     */
    private fun state(node: String, pingMs: Long, checkedAt: Long, status: String = "") =
        node to NodePoolNodeState(0, checkedAt, pingMs, status, pool.nodes.first { it.id == node }.renderedConfig)

    @Test
    fun nodesAreChosenByGroupOrIdAndRankedByPing() {
        val ids = { nodes: List<NodeProfile> -> nodes.map { it.id } }
        // Matching is by group id or node id, ignoring case. An empty filter gives all nodes, DE
        // gives the de group, node_C gives the single node, and the unknown fr gives nothing.
        assertEquals(listOf("node_a", "node_b", "node_c"), ids(RemoteConfigManager.filterNodesByGroup(pool, "")))
        assertEquals(listOf("node_a", "node_b"), ids(RemoteConfigManager.filterNodesByGroup(pool, "DE")))
        assertEquals(listOf("node_c"), ids(RemoteConfigManager.filterNodesByGroup(pool, "node_C")))
        assertEquals(emptyList<String>(), ids(RemoteConfigManager.filterNodesByGroup(pool, "fr")))

        // node_b was checked earliest but pings slowest: ranking follows the ping.
        val states = mapOf(state("node_a", 40, 1000), state("node_b", 100, 10), state("node_c", 60, 5000))
        // Ranking by ping orders node_a at 40 ms, node_c at 60 ms and node_b at 100 ms, whatever
        // the check times. The policy's second value caps the count: 2 takes node_a and node_c,
        // and 3 adds node_b.
        assertEquals(listOf("node_a", "node_c"), ids(RemoteConfigManager.selectNodes(pool, "auto", states, AutoRangePolicy(30, 2))))
        assertEquals(listOf("node_a", "node_c", "node_b"), ids(RemoteConfigManager.selectNodes(pool, "auto", states, AutoRangePolicy(30, 3))))
        // Status HIDE on node_a leaves only node_b in the de group.
        val hidden = states + state("node_a", 40, 1000, "HIDE")
        assertEquals(listOf("node_b"), ids(RemoteConfigManager.selectNodes(pool, "de", hidden, AutoRangePolicy(30, 1))))
    }

    @Test
    fun aNodeGivesTheTunnelConfigWithCountryRouting() {
        val node = pool.nodes.first()
        // Routing is built from signals whose network country is ru.
        val config = JSONObject(XrayConfigBuilder.buildFullConfig(node, CountryRoutingTable.routingFor(signals("ru"))))

        val socks = config.getJSONArray("inbounds").getJSONObject(0)
        // The first inbound is a local SOCKS listener on port 10808.
        assertEquals("socks" to 10808, socks.getString("protocol") to socks.getInt("port"))
        val proxy = config.getJSONArray("outbounds").getJSONObject(0)
        assertEquals("vless", proxy.getString("protocol"))
        // The first outbound is the node's VLESS proxy, with its address and reality security.
        assertEquals("127.0.0.1", proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getString("address"))
        assertEquals("reality", proxy.getJSONObject("streamSettings").getString("security"))
        val rules = config.getJSONObject("routing").getJSONArray("rules").toString()
        // Traffic to the country's IPs and domains is routed to the direct outbound.
        assertTrue(rules.contains("{\"type\":\"field\",\"ip\":[\"geoip:ru\"],\"outboundTag\":\"direct\"}"))
        assertTrue(rules.contains("\"domain\":[\"domain:ru\",\"domain:su\",\"domain:xn--p1ai\"]"))

        // Only VLESS profiles parse: the same node with its protocol set to trojan throws
        // IllegalArgumentException.
        val trojan = node.toJson().put("protocol", "trojan")
        assertThrows(IllegalArgumentException::class.java) { ConfigParser.parseNodeProfile(trojan) }

        // A VLESS outbound over TLS that turns off the system roots is refused.
        val tls = JSONObject().put("serverName", "example.org").put("disableSystemRoot", true)
        val outbound = JSONObject().put("tag", "proxy").put("protocol", "vless")
            .put("settings", JSONObject().put("vnext", JSONArray().put(JSONObject().put("address", "example.org").put("port", 443)
                .put("users", JSONArray().put(JSONObject().put("id", "user").put("encryption", "none"))))))
            .put("streamSettings", JSONObject().put("network", "tcp").put("security", "tls").put("tlsSettings", tls))
        // A node given as an id and a ready outbound is also parsed, and refused with this
        // message.
        val unverified = JSONObject().put("id", "node_t").put("outbound", outbound)
        assertEquals("System certificate verification is required",
            assertThrows(IllegalArgumentException::class.java) { ConfigParser.parseNodeProfile(unverified) }.message)
    }
}
