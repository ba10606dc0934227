/*
 * Decides which connection profile names the bundled core and catalog may use. The runtime set
 * comes from collectCapabilities, which touches the native core, finds a capability method on
 * Libv2ray by reflection, parses its JSON through parseSupportedProfiles and, for hysteria2_v1,
 * also requires a version marker. Catalog checks pass JSON profiles to isBaselineOutbound, which
 * maps protocol and network through protocolFor and accepts only names in SUPPORTED_PROTOCOLS. The
 * capability and validation functions wrap their work in runCatching and fall back to an empty set
 * or false.
 */
package app.config

import app.dispatch3.ErrorReporter
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import libv2ray.Libv2ray
import org.json.JSONException
import org.json.JSONObject

/** Detects the profile capabilities of the bundled core and checks catalog profiles against the baseline. */
object ProtocolCapabilities {

    // Profiles accepted as baseline outbounds in catalog checks.
    val SUPPORTED_PROTOCOLS = setOf(
        "vless_v1",
    )

    /**
     * vless_v1 is always returned; hysteria2_v1 and webtunnel_v1 are added only when the runtime
     * reports them, and any other runtime name is dropped. If touching the core or probing throws,
     * the runtime set is empty and the result is just vless_v1.
     */
    fun collectCapabilities(): Set<String> {
        val runtime = runCatching {
            // Initializes the native core before probing it.
            Libv2ray.touch()
            loadRuntimeCapabilities()
        }.getOrDefault(emptySet())
        return buildSet {
            add("vless_v1")
            if ("hysteria2_v1" in runtime) add("hysteria2_v1")
            if ("webtunnel_v1" in runtime) add("webtunnel_v1")
        }
    }

    /**
     * Returns true when [json] describes an outbound whose profile is in the baseline set.
     */
    fun isBaselineOutbound(json: JSONObject): Boolean {
        val outbound = json.optJSONObject("outbound")
        // When an outbound key exists it must be an object with streamSettings, or the profile is
        // rejected; otherwise top-level protocol and network default to vless and tcp, so an empty
        // object yields vless_v1 and passes, while protocol vless with network webtunnel yields
        // webtunnel_v1, which is not in the baseline set and fails.
        val protocol = if (json.has("outbound")) {
            outbound?.let { protocolForOutbound(it) }
        } else {
            protocolFor(
                protocol = json.optString("protocol", "vless"),
                network = json.optString("network", "tcp"),
            )
        }
        return protocol != null && protocol in SUPPORTED_PROTOCOLS
    }

    /**
     * Returns true only if there is at least one profile and each one serializes and re-parses
     * without throwing; the parsed results are not kept, and any exception becomes false.
     */
    fun validateProfiles(config: ActiveConfig): Boolean {
        return runCatching {
            val profiles = buildList {
                config.node?.let { add(it) }
                config.nodePool?.let { addAll(it.nodes) }
            }
            if (profiles.isEmpty()) return@runCatching false
            profiles.forEach { ConfigParser.parseNodeProfile(it.toJson()) }
            true
        }.getOrDefault(false)
    }

    /**
     * Network hysteria gives vless_v1 under protocol vless but hysteria2_v1 under protocol
     * hysteria; any other protocol or unlisted network gives null, and matching is case-sensitive,
     * so VLESS gives null.
     */
    fun protocolFor(protocol: String, network: String): String? = when {
        protocol == "hysteria" && network == "hysteria" -> "hysteria2_v1"
        protocol == "vless" && network == "webtunnel" -> "webtunnel_v1"
        protocol == "vless" && network in setOf("tcp", "raw", "grpc", "ws", "xhttp", "hysteria") -> "vless_v1"
        else -> null
    }

    fun protocolForOutbound(outbound: JSONObject): String? {
        // Without a streamSettings object the result is null, unlike the top-level form that
        // assumes tcp; a streamSettings without network still defaults to tcp, and a missing
        // protocol reads as empty and maps to null.
        val network = outbound.optJSONObject("streamSettings")?.optString("network", "tcp") ?: return null
        val protocol = outbound.optString("protocol")
        return protocolFor(protocol, network)
    }

    @Throws(JSONException::class)
    fun checkCatalogBaseline(json: JSONObject) {
        // Checks node, then node_profile, then each pool entry by index; the first non-baseline
        // profile is reported once and the scan stops, so later profiles go unchecked and the
        // report is the only outcome.
        for (key in listOf("node", "node_profile")) {
            val profile = json.optJSONObject(key) ?: continue
            if (!isBaselineOutbound(profile)) {
                ErrorReporter.report("catalog_profile_not_baseline")
                return
            }
        }
        json.optJSONObject("node_pool")?.optJSONArray("nodes")?.let { nodes ->
            for (index in 0 until nodes.length()) {
                // getJSONObject throws JSONException when an entry is not an object, and that
                // exception reaches the caller.
                val profile = nodes.getJSONObject(index)
                if (!isBaselineOutbound(profile)) {
                    ErrorReporter.report("catalog_profile_not_baseline")
                    return
                }
            }
        }
    }

    fun parseSupportedProfiles(apiResponse: String?): Set<String> {
        return runCatching {
            // Null, blank or over-4096-character input is rejected before any JSON parsing.
            if (apiResponse.isNullOrBlank() || apiResponse.length > 4096) {
                return@runCatching emptySet()
            }
            val json = JSONObject(apiResponse)
            // A missing schema_version reads as 0 and is rejected like any value other than 1; a
            // missing supported_profiles array throws and the catch yields an empty set.
            if (json.optInt("schema_version") != 1) {
                return@runCatching emptySet()
            }
            val array = json.getJSONArray("supported_profiles")
            val profiles = buildList {
                for (index in 0 until array.length()) {
                    (array.opt(index) as? String)?.let(::add)
                }
            }
            // Non-string entries were already skipped; unknown names are dropped here and
            // duplicates merge, so the array vless_v1, 3, x, vless_v1 gives just vless_v1.
            profiles.filter { it in setOf("vless_v1", "hysteria2_v1", "webtunnel_v1") }.toSet()
        }.getOrDefault(emptySet())
    }

    fun loadRuntimeCapabilities(): Set<String> {
        return runCatching {
            // The first name that resolves is used; invoke(null) works because only static methods
            // are returned, and a non-String result becomes null, which parses to an empty set.
            val method = findCapabilityMethod(
                listOf(
                    "getRuntimeCapabilitiesJSON",
                    "GetRuntimeCapabilitiesJSON",
                    "supportedProfileCapabilities",
                    "SupportedProfileCapabilities",
                ),
            ) ?: return@runCatching emptySet()
            val runtime = parseSupportedProfiles(method.invoke(null) as? String)
            // hysteria2_v1 survives only if a checkVersionX method exists and returns a string of
            // at most 4096 characters containing the fixed marker; otherwise just that entry is
            // removed and the other profiles stay.
            if (runtime.contains("hysteria2_v1")) {
                val hysteriaAvailable = runCatching {
                    val checkVersion = findCapabilityMethod(listOf("checkVersionX", "CheckVersionX"))
                        ?: return@runCatching false
                    val version = checkVersion.invoke(null) as? String ?: return@runCatching false
                    version.length <= 4096 && version.contains("(hy2dgram1)")
                }.getOrDefault(false)
                if (hysteriaAvailable) return@runCatching runtime
                return@runCatching runtime.filterNot { it == "hysteria2_v1" }.toSet()
            }
            runtime
        }.getOrDefault(emptySet())
    }

    fun findCapabilityMethod(names: List<String>): Method? {
        for (name in names) {
            // Names are tried in list order, so an earlier name wins regardless of where methods
            // sit in the class; Class.getMethods lists only public members, and the filter also
            // demands static, no parameters and a String return, which the invoke(null) calls rely
            // on.
            val method = Libv2ray::class.java.methods.firstOrNull { candidate ->
                candidate.name == name &&
                    candidate.parameterTypes.isEmpty() &&
                    Modifier.isStatic(candidate.modifiers) &&
                    candidate.returnType == String::class.java
            }
            if (method != null) return method
        }
        return null
    }
}
