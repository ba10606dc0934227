/*
 * Holds one node's connection parameters and rejects inconsistent ones as it is built. A profile
 * with outboundJson must parse to an outbound that passes OutboundValidator and matches the
 * address, port, protocol, network and user summary fields. A profile without it must be a VLESS
 * profile whose transport is supported and whose transport-specific fields are well formed. toJson
 * writes the shared metadata, then either the outbound object or the flat legacy fields, never
 * both. toString keeps connection parameters out of logs.
 */
package app.config

import app.dispatch3.DispatchTask
import org.json.JSONArray
import org.json.JSONObject

data class NodeProfile(
    @JvmField val id: String,
    @JvmField val displayName: String,
    @JvmField val country: String,
    @JvmField val city: String,
    @JvmField val region: String = "NORMAL",
    @JvmField val minerType: Int,
    @JvmField val routeGroups: List<String>,
    @JvmField val ipRanges: List<String>,
    @JvmField val pingPort: Int,
    @JvmField val address: String,
    @JvmField val port: Int,
    @JvmField val userId: String,
    @JvmField val protocol: String,
    @JvmField val network: String,
    @JvmField val grpcServiceName: String,
    @JvmField val xhttpPath: String,
    @JvmField val wsPath: String,
    @JvmField val security: String,
    @JvmField val encryption: String,
    @JvmField val flow: String,
    @JvmField val serverName: String,
    @JvmField val fingerprint: String,
    @JvmField val publicKey: String,
    @JvmField val shortId: String,
    @JvmField val outboundJson: String? = null,
    @JvmField val configVersion: Long? = null,
    @JvmField val releaseId: String? = null,
    @JvmField val clientParamsSha256: String? = null,
    @JvmField val nodeConfigSource: String = "unknown",
    @JvmField val inventoryRevision: Long? = null,
    @JvmField val nodeVersionQuality: String = "missing",
    /** The market group of the pool the node came with (NodePool.marketGroup). */
    @JvmField val marketGroup: String = "DEF",
) {
    /**
     * Each failed require throws IllegalArgumentException, so an inconsistent profile can never be
     * constructed; malformed outbound JSON fails earlier with org.json's JSONException.
     */
    init {
        // An executable outbound must agree with the summary fields; legacy profiles are checked field by field.
        if (outboundJson != null) {
            val outbound = JSONObject(outboundJson)
            OutboundValidator.validateOutbound(outbound)
            val settings = outbound.getJSONObject("settings")
            // Hysteria outbounds keep address and port directly in settings; other protocols use
            // the first vnext entry, so later vnext entries are never compared.
            val endpoint =
                if (outbound.getString("protocol") == "hysteria") {
                    settings
                } else {
                    settings.getJSONArray("vnext").getJSONObject(0)
                }
            // A missing network key counts as "tcp", so a profile with network "tcp" matches an
            // outbound whose streamSettings omits network; streamSettings itself must exist or
            // getJSONObject throws.
            val transport = outbound.getJSONObject("streamSettings")
            require(
                address == endpoint.getString("address") &&
                    port == endpoint.getInt("port") &&
                    protocol == outbound.getString("protocol") &&
                    network == transport.optString("network", "tcp"),
            ) { "Node endpoint summary differs from executable outbound" }
            // Only vless outbounds carry a user id that is checked; for any other protocol userId
            // must be the empty string, so a hysteria profile with userId "abc" is rejected.
            val expectedUserId =
                if (protocol == "vless") {
                    endpoint.getJSONArray("users").getJSONObject(0).getString("id")
                } else {
                    ""
                }
            require(userId == expectedUserId) { "Node user summary differs from executable outbound" }
        } else {
            // Legacy profiles need the exact lowercase protocol "vless", and "webtunnel" is
            // refused outright before the capability lookup.
            require(protocol == "vless" && network != "webtunnel") { "Unsupported legacy node profile" }
            // The protocol and network pair must map to a known kind, and that kind must appear in
            // the capabilities collected at this moment.
            val protocolKind = ProtocolCapabilities.protocolFor(protocol, network)
            require(protocolKind != null && protocolKind in ProtocolCapabilities.collectCapabilities()) { "Unsupported legacy node profile" }
            // From here on, network names match without regard to case, unlike the exact
            // "webtunnel" check above.
            if (network.equals("grpc", ignoreCase = true)) {
                require(!grpcServiceName.isNullOrBlank()) { "gRPC nodes require grpc_service_name" }
            }
            if (network.equals("xhttp", ignoreCase = true)) {
                // The path needs a leading slash and then 8 to 128 letters, digits, underscores or
                // hyphens: "/abc_1234" passes, "/short" fails.
                require(Regex("^/[A-Za-z0-9_-]{8,128}$").matches(xhttpPath)) { "XHTTP nodes require xhttp_path" }
            }
            if (network.equals("ws", ignoreCase = true)) {
                require(Regex("^/[A-Za-z0-9_-]{8,128}$").matches(wsPath)) { "WebSocket nodes require ws_path" }
                // WebSocket nodes use plain TLS, so flow, publicKey and shortId must all be empty
                // strings.
                require(
                    security == "tls" && flow.isEmpty() && publicKey.isEmpty() && shortId.isEmpty(),
                ) { "WebSocket nodes require TLS without flow or Reality credentials" }
                require(!serverName.isNullOrBlank()) { "WebSocket nodes require server_name for TLS SNI and Host" }
            }
        }
    }

    /**
     * The node's stable fingerprint (DispatchTask kind 24), its probe identity. Built once per
     * instance on first read; NONE adds no locking, so concurrent first reads may build it twice.
     */
    val renderedConfig: String by lazy(LazyThreadSafetyMode.NONE) { DispatchTask(24, this).invoke() as String }

    /**
     * Builds the wire form; region is written under "status", and any null optional value leaves
     * its key out, since org.json removes a key that is put with null.
     */
    fun toJson(): JSONObject {
        val json =
            JSONObject()
                .put("id", id)
                .put("display_name", displayName)
                .put("country", country)
                .put("city", city)
                .put("status", region)
                .put("miner_type", minerType)
                .put("route_groups", JSONArray(routeGroups))
                .put("range", JSONArray(ipRanges))
                .put("ping_port", pingPort)
                .put("config_version", configVersion)
                .put("release_id", releaseId)
                .put("client_params_sha256", clientParamsSha256)
                .put("node_config_source", nodeConfigSource)
                .put("inventory_revision", inventoryRevision)
                .put("node_version_quality", nodeVersionQuality)
        // Outbound profiles add outbound_schema 1 and a freshly parsed copy of the outbound,
        // leaving out the flat connection fields.
        if (outboundJson != null) {
            return json
                .put("outbound_schema", 1)
                .put("outbound", JSONObject(outboundJson))
        }
        json
            .put("address", address)
            .put("port", port)
            .put("user_id", userId)
            .put("protocol", protocol)
            .put("network", network)
            .put("security", security)
            .put("encryption", encryption)
            .put("flow", flow)
            .put("server_name", serverName)
            .put("fingerprint", fingerprint)
            .put("public_key", publicKey)
            .put("short_id", shortId)
        // Transport-specific keys are added only for the matching network, with case ignored as in
        // the constructor checks.
        if (network.equals("grpc", ignoreCase = true)) {
            json.put("grpc_service_name", grpcServiceName)
        }
        if (network.equals("xhttp", ignoreCase = true)) json.put("xhttp_path", xhttpPath)
        if (network.equals("ws", ignoreCase = true)) json.put("ws_path", wsPath)
        return json
    }

    /**
     * Only id, protocol and network appear, keeping address, user id and key material out of logs.
     */
    override fun toString(): String =
        "NodeProfile(id=$id, protocol=$protocol, network=$network, parameters=redacted)"
}
