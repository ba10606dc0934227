/*
 * Checks one outbound proxy JSON object against allow-lists and returns its text with sorted keys,
 * or null after reporting the first failed check. validateOutbound checks size, root keys and tag,
 * then asks TransportRules for a profile. It then follows either the hysteria2_v1 rules or the
 * VLESS vnext rules, with extra rules for webtunnel_v1. After that come the shared security
 * checks, a recursive scan of every key, and serialization. The private helpers report their own
 * errors and return a Boolean; the public wrappers call them and drop the result.
 */
package app.config2

import ads.loader.ErrorReporter
import ads.loader.WarningLog
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashSet

object OutboundValidator {
    /**
     * The lookahead limits the whole name to 1..253 characters. Each dot-separated label is 1..63
     * letters, digits or hyphens and cannot start or end with a hyphen. So "a-b.example" matches,
     * while "-a.com", "host:443" and names with underscores or a trailing dot do not.
     */
    val hostnamePattern = Regex(
        "^(?=.{1,253}$)[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?" +
            "(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$"
    )
    /**
     * Any top-level key outside this set rejects the whole outbound before the profile is
     * resolved.
     */
    val outboundRootFields = setOf("tag", "protocol", "settings", "streamSettings", "mux")
    /**
     * fieldsAllowed compares these entries with lowercased keys at every depth, so they are kept
     * in lowercase; keys ending in "file" are rejected there as well.
     */
    val forbiddenFields = setOf(
        "proxysettings", "dialerproxy", "downloadsettings", "sendthrough", "sockopt",
        "certificatefile", "keyfile", "masterkeylog", "keylog", "keylogfile", "file",
        "filename", "pathfile", "privatekey", "inbounds", "outbounds", "dns", "routing",
        "__proto__", "constructor", "prototype"
    )

    /**
     * Every failure path returns null. Missing required objects make org.json getters throw
     * JSONException, which propagates instead of producing null.
     */
    fun validateOutbound(json: JSONObject): String? {
        // The limit is 32768 bytes of the UTF-8 encoding, checked before any key is examined.
        if (json.toString().toByteArray(Charsets.UTF_8).size > 32768) {
            ErrorReporter.report("Outbound exceeds size limit")
            return null
        }
        // Iterator.forEach is inline, so the return below leaves validateOutbound itself.
        json.keys().forEach {
            if (it !in outboundRootFields) {
                ErrorReporter.report("Unsupported outbound root field")
                return null
            }
        }

        // optString yields an empty string for a missing tag, so an absent tag also fails.
        if (json.optString("tag") != "proxy") {
            ErrorReporter.report("Outbound tag must be proxy")
            return null
        }
        // Only hysteria2_v1 and webtunnel_v1 are named below; any other non-null profile takes the
        // VLESS branch.
        val profile = TransportRules.resolveProfile(json)
        if (profile == null) {
            ErrorReporter.report("Unsupported outbound profile")
            return null
        }
        // Both objects are mandatory for every profile; getJSONObject throws when either is absent
        // or is not an object.
        val settings = json.getJSONObject("settings")
        val streamSettings = json.getJSONObject("streamSettings")

        if (profile == "hysteria2_v1") {
            if (json.has("mux")) {
                ErrorReporter.report("Hysteria2 does not permit mux")
                return null
            }
            if (settings.keys().asSequence().any { it !in setOf("version", "address", "port") }) {
                ErrorReporter.report("Unsupported Hysteria2 endpoint field")
                return null
            }
            // The opt check rejects the string "2", which getDouble would otherwise coerce; the
            // numbers 2 and 2.0 both pass.
            if (settings.opt("version") !is Number || settings.getDouble("version") != 2.0) {
                ErrorReporter.report("Hysteria2 requires version 2")
                return null
            }
            // endpointValid has already reported the reason, so this only returns.
            if (!endpointValid(settings)) {
                return null
            }

            if (
                streamSettings.optString("network") != "hysteria" ||
                streamSettings.optString("security") != "tls"
            ) {
                ErrorReporter.report("Hysteria2 requires Hysteria transport and TLS")
                return null
            }
            // finalmask is listed here, and its shape is checked later in the shared section.
            if (
                streamSettings.keys().asSequence().any {
                    it !in setOf(
                        "network",
                        "security",
                        "tlsSettings",
                        "hysteriaSettings",
                        "finalmask"
                    )
                }
            ) {
                ErrorReporter.report("Unsupported Hysteria2 transport field")
                return null
            }
            val hysteriaSettings = streamSettings.getJSONObject("hysteriaSettings")
            if (
                hysteriaSettings.keys().asSequence().any {
                    it !in setOf("version", "auth", "udpIdleTimeout")
                }
            ) {
                ErrorReporter.report("Unsupported Hysteria2 authentication field")
                return null
            }
            // The safe cast turns a non-string auth into null, so it fails the same way as a
            // missing or blank one.
            val auth = hysteriaSettings.opt("auth") as? String
            val version = (hysteriaSettings.opt("version") as? Number)?.toDouble()
            if (
                version != 2.0 ||
                auth.isNullOrBlank()
            ) {
                ErrorReporter.report("Hysteria2 requires version 2 and authentication")
                return null
            }
            if (hysteriaSettings.has("udpIdleTimeout")) {
                val idleTimeout = hysteriaSettings.get("udpIdleTimeout") as? Number
                // Whole numbers only: 30.5 becomes 30 through toInt, 30.0 differs from 30.5, and
                // the value is rejected. Whole values must then fall in 2..600.
                if (idleTimeout == null || idleTimeout.toDouble() != idleTimeout.toInt().toDouble()) {
                    ErrorReporter.report("Invalid Hysteria2 idle timeout")
                    return null
                }
                val timeout = idleTimeout.toInt()
                if (timeout !in 2..600) {
                    ErrorReporter.report("Invalid Hysteria2 idle timeout")
                    return null
                }
            }
            // This requires tlsSettings for Hysteria2. The same object is validated again in the
            // shared section, because security is "tls" here.
            val tlsSettings = streamSettings.getJSONObject("tlsSettings")
            if (!tlsSettingsValid(tlsSettings)) {
                return null
            }
        } else {
            // In this branch the address belongs inside vnext. The comparison ignores case, so
            // "Address" in settings is rejected too.
            if (settings.keys().asSequence().any { it.equals("address", ignoreCase = true) }) {
                ErrorReporter.report("Outbound endpoint aliases are not permitted")
                return null
            }

            val vnext = settings.getJSONArray("vnext")
            if (vnext.length() != 1) {
                ErrorReporter.report("Outbound requires one endpoint")
                return null
            }
            val server = vnext.getJSONObject(0)
            if (!endpointValid(server)) {
                return null
            }
            val users = server.getJSONArray("users")
            // getString throws if the single user has no id; a present but blank id is reported
            // instead.
            if (users.length() != 1 || users.getJSONObject(0).getString("id").isBlank()) {
                ErrorReporter.report("Outbound requires one user")
                return null
            }
            val user = users.getJSONObject(0)
            if (user.optString("encryption") != "none") {
                ErrorReporter.report("Unsupported VLESS encryption")
                return null
            }
            // An absent network is treated as tcp for this allow-list.
            val network = streamSettings.optString("network", "tcp")
            if (network !in setOf("tcp", "raw", "grpc", "ws", "xhttp", "hysteria", "webtunnel")) {
                ErrorReporter.report("Unsupported outbound transport")
                return null
            }
            // The only flow accepted is xtls-rprx-vision, and only with an explicit network of tcp
            // or raw. If network is absent, optString gives "" there, so a vision flow is rejected
            // even though the check above treated the network as tcp.
            val flow = user.optString("flow")
            if (
                flow.isNotEmpty() &&
                (
                    flow != "xtls-rprx-vision" ||
                    streamSettings.optString("network") !in setOf("tcp", "raw")
                )
            ) {
                ErrorReporter.report("Unsupported outbound flow")
                return null
            }
            // WebTunnel narrows the VLESS shape to exact endpoint, user and transport keys.
            if (profile == "webtunnel_v1") {
                if (json.has("mux")) {
                    ErrorReporter.report("WebTunnel does not permit mux")
                    return null
                }
                if (settings.keys().asSequence().any { it != "vnext" }) {
                    ErrorReporter.report("Unsupported WebTunnel endpoint field")
                    return null
                }
                if (server.keys().asSequence().any { it !in setOf("address", "port", "users") }) {
                    ErrorReporter.report("Unsupported WebTunnel endpoint field")
                    return null
                }
                if (
                    user.keys().asSequence().any { it !in setOf("id", "encryption", "level") }
                ) {
                    ErrorReporter.report("WebTunnel does not permit flow or alternate user fields")
                    return null
                }
                val id = user.getString("id")
                // The id must be in 8-4-4-4-12 hex form; a 32-digit UUID with no hyphens fails.
                if (
                    !Regex(
                        "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-" +
                            "[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"
                    ).matches(id)
                ) {
                    ErrorReporter.report("WebTunnel requires a canonical VLESS UUID")
                    return null
                }
                if (streamSettings.optString("security") != "tls") {
                    ErrorReporter.report("WebTunnel requires verified inner TLS and its dedicated transport")
                    return null
                }
                if (streamSettings.keys().asSequence().any { it !in setOf("network", "security", "tlsSettings", "webtunnelSettings") }) {
                    ErrorReporter.report("WebTunnel requires verified inner TLS and its dedicated transport")
                    return null
                }
                val tlsSettings = streamSettings.getJSONObject("tlsSettings")
                if (!tlsSettingsValid(tlsSettings)) {
                    return null
                }
                val webtunnel = streamSettings.getJSONObject("webtunnelSettings")
                // The key set must equal these three names exactly, so each is required and no
                // extra key is allowed.
                if (webtunnel.keys().asSequence().toSet() != setOf("path", "host", "serverName")) {
                    ErrorReporter.report("Unsupported WebTunnel transport field")
                    return null
                }
                val path = webtunnel.opt("path") as? String
                // After the slash come 8..128 letters, digits, underscores or hyphens.
                // "/abcdEFGH_1" passes, while "/short" (5 characters) or a path with a query
                // string fails.
                if (path == null || !Regex("^/[A-Za-z0-9_-]{8,128}$").matches(path)) {
                    ErrorReporter.report("WebTunnel requires an opaque absolute path")
                    return null
                }
                val host = webtunnel.opt("host") as? String
                // These two missing-value cases go to WarningLog instead of ErrorReporter, but
                // they still reject the outbound.
                if (host == null) {
                    WarningLog.log("WebTunnel requires an outer TLS host")
                    return null
                }
                val serverName = webtunnel.opt("serverName") as? String
                if (serverName == null) {
                    WarningLog.log("WebTunnel requires an outer TLS server name")
                    return null
                }
                // Host must be a bare hostname, not localhost, and equal serverName ignoring case.
                // "Cdn.Example.com" with "cdn.example.com" passes; "cdn.example.com:443" fails the
                // pattern.
                if (
                    !hostnamePattern.matches(host) ||
                    host.equals("localhost", ignoreCase = true) ||
                    !host.equals(serverName, ignoreCase = true)
                ) {
                    ErrorReporter.report("WebTunnel requires matching outer TLS and HTTP hosts without URL or port")
                    return null
                }
            }
        }

        // From here the checks apply to every profile. Lowercasing catches aliases such as "Port"
        // or "METHOD" inside streamSettings.
        streamSettings.keys().forEach {
            if (it.lowercase() in setOf("address", "port", "method")) {
                ErrorReporter.report("Outbound transport aliases are not permitted")
                return null
            }
        }
        // A missing security value reads as "" and is rejected; the VLESS path otherwise leaves
        // security unchecked until here.
        val security = streamSettings.optString("security")
        if (security !in setOf("tls", "reality")) {
            ErrorReporter.report("Unsupported outbound security")
            return null
        }
        if (
            streamSettings.optString("network") == "hysteria" &&
            security != "tls"
        ) {
            ErrorReporter.report("Hysteria requires TLS")
            return null
        }

        // Reality keeps its server name in realitySettings, and TLS keeps it in tlsSettings;
        // getJSONObject throws if the chosen object is absent.
        val securitySettingsName = if (security == "reality") {
            "realitySettings"
        } else {
            "tlsSettings"
        }
        val securitySettings = streamSettings.getJSONObject(securitySettingsName)
        // get throws when serverName is missing. A value such as "example.com:443" or "a/b" is
        // rejected because of its ':' or '/'.
        val serverName = securitySettings.get("serverName") as? String
        if (serverName.isNullOrEmpty() || serverName.any { it.isWhitespace() || it.isISOControl() || it in "/:" }) {
            ErrorReporter.report("Outbound requires a valid server name")
            return null
        }
        // For Hysteria2 and WebTunnel this is a second pass over the same tlsSettings, which gives
        // the same result.
        if (security == "tls" && !tlsSettingsValid(securitySettings)) {
            return null
        }
        // publicKey is used when present, and password is the fallback when it is absent. get
        // throws when shortId is missing, and a non-string shortId is reported.
        if (
            security == "reality" &&
            (
                securitySettings.optString("publicKey", securitySettings.optString("password")).isBlank() ||
                securitySettings.get("shortId") !is String
            )
        ) {
            ErrorReporter.report("Outbound requires Reality credentials")
            return null
        }
        // A present finalmask must be a JSON object; null or a scalar fails.
        if (streamSettings.has("finalmask") &&
            streamSettings.optJSONObject("finalmask") == null
        ) {
            ErrorReporter.report("Invalid finalmask")
            return null
        }

        // The recursive key scan runs last, after the structural checks, and covers every nested
        // object and array from depth 0.
        if (!fieldsAllowed(0, json)) {
            return null
        }
        // Resolves to the JSONObject extension, so the output has sorted keys at every level.
        return json.toJsonText()
    }

    /**
     * The Boolean result is dropped; callers see only the reports.
     */
    fun checkFields(depth: Int, value: Any?) {
        fieldsAllowed(depth, value)
    }

    /**
     * The root is depth 0, and each object or array level adds one. A value reached at depth 21 is
     * rejected.
     */
    private fun fieldsAllowed(depth: Int, value: Any?): Boolean {
        if (depth > 20) {
            ErrorReporter.report("Outbound nesting limit exceeded")
            return false
        }
        when (value) {
            is JSONObject -> {
                // org.json keys are unique as written, but lowercasing catches case-only
                // duplicates such as "Tag" and "tag".
                val keys = LinkedHashSet<String>()
                value.keys().forEach { key ->
                    val fieldValue = value.get(key)
                    val normalized = key.lowercase()
                    if (!keys.add(normalized)) {
                        ErrorReporter.report("Duplicate outbound field alias")
                        return false
                    }
                    // insecure flags may appear only with the Boolean false. The string "false" is
                    // not equal to false and is rejected. These two names skip the forbidden-name
                    // check below.
                    if (
                        normalized == "allowinsecure" ||
                        normalized == "allowinsecureciphers"
                    ) {
                        if (fieldValue != false) {
                            ErrorReporter.report("Insecure TLS is not permitted")
                            return false
                        }
                    } else if (
                        normalized in forbiddenFields ||
                        normalized.endsWith("file")
                    ) {
                        // Reached for listed names or any key ending in "file", for example
                        // "keyFile" or "logfile" after lowercasing.
                        ErrorReporter.report("Outbound contains a local resource or chaining field")
                        return false
                    }
                    // Every value is scanned one level deeper, including the value of an allowed
                    // insecure flag.
                    if (!fieldsAllowed(depth + 1, fieldValue)) {
                        return false
                    }
                }
            }
            is JSONArray -> {
                // An array with more than 1024 elements is rejected before its elements are
                // visited.
                if (value.length() > 1024) {
                    ErrorReporter.report("Outbound array limit exceeded")
                    return false
                }
                repeat(value.length()) {
                    if (!fieldsAllowed(depth + 1, value.get(it))) {
                        return false
                    }
                }
            }
        }
        // Strings, numbers, booleans and JSONObject.NULL pass unchanged.
        return true
    }

    /**
     * The Boolean result is dropped; only the report is visible.
     */
    fun validateEndpoint(endpoint: JSONObject) {
        endpointValid(endpoint)
    }

    /**
     * get throws when address is missing. The pattern accepts 1..253 letters, digits, '.', ':' and
     * '-', so dotted IPv4 and bare IPv6 text pass. "localhost" in any case is rejected.
     */
    private fun endpointValid(endpoint: JSONObject): Boolean {
        val address = endpoint.get("address") as? String
        if (
            address == null ||
            !Regex("^[A-Za-z0-9.:-]{1,253}$").matches(address) ||
            address.equals("localhost", ignoreCase = true)
        ) {
            ErrorReporter.report("Invalid outbound address")
            return false
        }
        // The port must be a whole number in 1..65535. 443.0 passes, while 443.5 and 0 fail; a
        // huge value saturates in toInt and then fails the range.
        val port = (endpoint.get("port") as? Number)?.toDouble()
        if (port == null || port != port.toInt().toDouble() || port.toInt() !in 1..65535) {
            ErrorReporter.report("Invalid outbound port")
            return false
        }
        return true
    }

    fun validateTlsSettings(tlsSettings: JSONObject) {
        tlsSettingsValid(tlsSettings)
    }

    /**
     * allowInsecure is allowed as a key here; its value is enforced only by fieldsAllowed during
     * validateOutbound.
     */
    private fun tlsSettingsValid(tlsSettings: JSONObject): Boolean {
        if (
            tlsSettings.keys().asSequence().any {
                it !in setOf(
                    "serverName",
                    "fingerprint",
                    "alpn",
                    "allowInsecure",
                    "enableSessionResumption",
                    "disableSystemRoot"
                )
            }
        ) {
            ErrorReporter.report("Unsupported verified TLS field")
            return false
        }
        // The safe cast means a non-string serverName is rejected instead of being coerced.
        val serverName = tlsSettings.opt("serverName") as? String
        if (
            serverName == null ||
            !hostnamePattern.matches(serverName) ||
            tlsSettings.getString("serverName").equals("localhost", ignoreCase = true)
        ) {
            ErrorReporter.report("A valid TLS server name is required")
            return false
        }
        // When present, disableSystemRoot must be the Boolean false; true, or the string "false",
        // is rejected.
        if (tlsSettings.has("disableSystemRoot") &&
            tlsSettings.get("disableSystemRoot") != false
        ) {
            ErrorReporter.report("System certificate verification is required")
            return false
        }
        if (
            tlsSettings.has("enableSessionResumption") &&
            tlsSettings.get("enableSessionResumption") !is Boolean
        ) {
            ErrorReporter.report("Invalid TLS session resumption flag")
            return false
        }
        // When present, fingerprint must be a non-blank string; a number or an empty string fails.
        if (tlsSettings.has("fingerprint")) {
            val fingerprint = tlsSettings.opt("fingerprint") as? String
            if (fingerprint.isNullOrBlank()) {
                ErrorReporter.report("Invalid TLS fingerprint")
                return false
            }
        }
        // getJSONArray throws if alpn is not an array. Each entry must be 1..255 printable ASCII
        // characters without spaces, such as "h2" or "http/1.1". An empty array passes.
        if (tlsSettings.has("alpn")) {
            val alpn = tlsSettings.getJSONArray("alpn")
            repeat(alpn.length()) {
                val value = alpn.opt(it) as? String
                if (value == null || !Regex("^[\\x21-\\x7e]{1,255}$").matches(value)) {
                    ErrorReporter.report("Invalid TLS ALPN")
                    return false
                }
            }
        }
        return true
    }

    // Object keys are written in sorted order.
    fun JSONObject.toJsonText(): String =
        keys().asSequence().toList().sorted().joinToString(
            separator = ",",
            prefix = "{",
            postfix = "}"
        ) { key -> "${JSONObject.quote(key)}:${opt(key).toJsonText()}" }

    /**
     * Array elements keep their order; only object keys are sorted.
     */
    fun JSONArray.toJsonText(): String =
        (0 until length()).joinToString(
            separator = ",",
            prefix = "[",
            postfix = "]"
        ) { opt(it).toJsonText() }

    /**
     * Dispatches on runtime type. Both Kotlin null and JSONObject.NULL become null, strings are
     * escaped by JSONObject.quote, and numbers and booleans use toString.
     */
    fun Any?.toJsonText(): String = when (this) {
        null, JSONObject.NULL -> "null"
        is JSONObject -> toJsonText()
        is JSONArray -> toJsonText()
        is String -> JSONObject.quote(this)
        else -> toString()
    }
}
