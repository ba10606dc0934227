/*
 * Describes one network node, checks its fields when it is built, and turns it into JSON. When an
 * outbound JSON string is given, construction parses it, passes it to OutboundValidator, and
 * requires the flat address, port, protocol, network and user id to match it. Without one, the
 * flat fields must form a supported VLESS profile whose transport has the path, service name and
 * TLS values it needs. toJson, and the lazily cached jsonString built from it, emit either the
 * parsed outbound under a schema marker or the flat fields. A failed check throws
 * IllegalArgumentException, and malformed or incomplete outbound JSON throws from org.json.
 */
package app.config2

import org.json.JSONArray
import org.json.JSONObject

data class NodeProfile(
    val id: String,
    val displayName: String,
    val country: String,
    val city: String,
    val mode: String = "NORMAL",
    val minerType: Int,
    val routeGroups: List<String>,
    val ranges: List<String>,
    val pingPort: Int,
    val address: String,
    val port: Int,
    val userId: String,
    val protocol: String,
    val network: String,
    val grpcServiceName: String,
    val xhttpPath: String,
    val wsPath: String,
    val security: String,
    val encryption: String,
    val flow: String,
    val serverName: String,
    val fingerprint: String,
    val publicKey: String,
    val shortId: String,
    val outboundJson: String? = null,
    val configVersion: Long? = null,
    val releaseId: String? = null,
    val clientParamsSha256: String? = null,
    val nodeConfigSource: String = "unknown",
    val inventoryRevision: Long? = null,
    val nodeVersionQuality: String = "missing",
) {
    init {
        outboundJson?.let { rawOutbound ->
            val outbound = JSONObject(rawOutbound)
            OutboundValidator.validateOutbound(outbound)
            val value = outbound.getJSONObject("settings")
            // For hysteria the endpoint is the settings object itself; for other protocols it is
            // the first entry of settings.vnext.
            val endpoint = if (outbound.getString("protocol") == "hysteria") value
                else value.getJSONArray("vnext").getJSONObject(0)
            val stream = outbound.getJSONObject("streamSettings")
            // If streamSettings has no network, "tcp" is assumed, so a profile with network "tcp"
            // matches such an outbound.
            require(address == endpoint.getString("address") && port == endpoint.getInt("port") &&
                protocol == outbound.getString("protocol") && network == stream.optString("network", "tcp")) {
                "Node endpoint summary differs from executable outbound"
            }
            // Only vless outbounds supply a user id; for any other protocol, such as "hysteria",
            // userId must be the empty string.
            val expectedUser = if (protocol == "vless")
                endpoint.getJSONArray("users").getJSONObject(0).getString("id") else ""
            require(userId == expectedUser) { "Node user summary differs from executable outbound" }
        }
        // Legacy profiles have no outbound to check against, so every transport rule is enforced
        // on the flat fields.
        if (outboundJson == null) {
            require(
                protocol == "vless" &&
                    network != "webtunnel" &&
                    TransportRules.keyFor(protocol, network) in TransportRules.supported(),
            ) { "Unsupported legacy node profile" }
            // grpcServiceName is non-null, so this check only rejects a blank name when the
            // network is grpc, in any letter case.
            require(!network.equals("grpc", ignoreCase = true) || !grpcServiceName.isNullOrBlank()) {
                "gRPC nodes require grpc_service_name"
            }
            // The path must be a slash followed by 8 to 128 letters, digits, underscores or
            // hyphens: "/abcd1234" passes, "/abc" fails.
            require(!network.equals("xhttp", ignoreCase = true) || xhttpPath.matches(Regex("^/[A-Za-z0-9_-]{8,128}$"))) {
                "XHTTP nodes require xhttp_path"
            }
            require(!network.equals("ws", ignoreCase = true) || wsPath.matches(Regex("^/[A-Za-z0-9_-]{8,128}$"))) {
                "WebSocket nodes require ws_path"
            }
            // WebSocket profiles must use security "tls" and leave flow, publicKey and shortId
            // empty.
            require(
                !network.equals("ws", ignoreCase = true) ||
                    (security == "tls" && flow.isEmpty() && publicKey.isEmpty() && shortId.isEmpty()),
            ) { "WebSocket nodes require TLS without flow or Reality credentials" }
            require(!network.equals("ws", ignoreCase = true) || !serverName.isNullOrBlank()) {
                "WebSocket nodes require server_name for TLS SNI and Host"
            }
        }
    }

    // Serialized form, computed once on first use.
    val jsonString: String by lazy { toJson().toString() }

    /**
     * Common fields are written first; the also block then adds either the outbound or the flat
     * connection fields.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("display_name", displayName)
        .put("country", country)
        .put("city", city)
        .put("miner_type", minerType)
        .put("route_groups", JSONArray(routeGroups))
        .put("range", JSONArray(ranges))
        .put("ping_port", pingPort)
        .put("config_version", configVersion)
        .put("release_id", releaseId)
        .put("client_params_sha256", clientParamsSha256)
        .put("node_config_source", nodeConfigSource)
        .put("inventory_revision", inventoryRevision)
        .put("node_version_quality", nodeVersionQuality)
        .also { value ->
            outboundJson?.let { rawOutbound ->
                value.put("outbound_schema", 1)
                // Re-parsing the string yields a nested object, not a quoted string, in the
                // output.
                value.put("outbound", JSONObject(rawOutbound))
                return value
            }
            // Flat connection fields are written only when no outbound JSON is present.
            value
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
            // Each transport-specific field is added only for its own network, compared in any
            // letter case, so "GRPC" also gets grpc_service_name.
            if (network.equals("grpc", ignoreCase = true)) value.put("grpc_service_name", grpcServiceName)
            if (network.equals("xhttp", ignoreCase = true)) value.put("xhttp_path", xhttpPath)
            if (network.equals("ws", ignoreCase = true)) value.put("ws_path", wsPath)
        }

    /**
     * Only id, protocol and network are shown; every other parameter is left out of the text.
     */
    override fun toString(): String =
        "NodeProfile(id=$id, protocol=$protocol, network=$network, parameters=redacted)"
}
