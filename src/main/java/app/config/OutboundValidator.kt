/*
 * Validates one outbound proxy JSON object against allow-lists and, if it passes, returns a
 * canonical serialization of it. validateOutbound runs its checks in a fixed order: size, root
 * keys, tag and protocol lookup. A protocol-specific branch follows, covering either hysteria2_v1
 * or the vnext-based path with extra webtunnel_v1 rules. Shared stream-security checks come next,
 * and a recursive scan of the whole tree runs last. Every check stops at the first failure: it
 * reports through ErrorReporter.fail or MissingFieldReporter.report and returns null.
 * acceptsAddress, acceptsTls and acceptsFields are Boolean helpers that report their own message,
 * and the public wrappers around them discard that Boolean.
 */
package app.config

import app.dispatch3.ErrorReporter
import app.dispatch3.MissingFieldReporter
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Allow-list outbound validation. Every outbound field that is not explicitly
 * accepted is rejected.
 */
object OutboundValidator {

  /**
   * Requires a total length of 1–253 and dot-separated labels of 1–63 letters, digits or hyphens
   * that do not start or end with a hyphen; there is no trailing dot and no underscore.
   * "cdn-1.example.org" matches; "-a.example" and "a..b" do not.
   */
  val hostnameRegex = Regex(
    "^(?=.{1,253}$)[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?" +
      "(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$",
  )

  // Canonical JSON serializer: sorted keys, no whitespace, strings escaped by
  // JSONObject.quote and `null` for null leaves.
  fun serialize(value: Any?): String = when (value) {
    is JSONObject -> value.keys().asSequence().toList().sorted()
      .joinToString(",", "{", "}") { q ->
        "${JSONObject.quote(q)}:${serialize(value[q])}"
      }
    is JSONArray -> (0 until value.length())
      .joinToString(",", "[", "]") { i -> serialize(value[i]) }
    // JSON nulls inside arrays and objects are JSONObject.NULL, so both forms print as null.
    // Numbers and booleans use toString. Example: {"b":1,"a":[true,null]} becomes
    // {"a":[true,null],"b":1}.
    null, JSONObject.NULL -> "null"
    is String -> JSONObject.quote(value)
    else -> value.toString()
  }

  /**
   * The comparison at the root is exact and case-sensitive, so "Tag" is rejected even though "tag"
   * is allowed.
   */
  val rootFields = setOf("tag", "protocol", "settings", "streamSettings", "mux")
  /**
   * acceptsFields matches these against lowercased keys at every depth, which is why all entries
   * are lowercase. Names ending in "file" are also caught by a separate suffix rule.
   */
  val forbiddenFields = setOf(
    "proxysettings", "dialerproxy", "downloadsettings", "sendthrough", "sockopt",
    "certificatefile", "keyfile", "masterkeylog", "keylog", "keylogfile",
    "file", "filename", "pathfile", "privatekey", "inbounds", "outbounds",
    "dns", "routing", "__proto__", "constructor", "prototype",
  )

  fun validateOutbound(outbound: JSONObject): String? {
    // The limit counts UTF-8 bytes of the compact toString form, so a multibyte character counts
    // as two to four bytes toward 32768.
    val rawBytes = outbound.toString().toByteArray(Charsets.UTF_8)
    if (rawBytes.size > 32768) {
      ErrorReporter.fail("Outbound exceeds size limit")
      return null
    }
    if (outbound.keys().asSequence().any { it !in rootFields }) {
      ErrorReporter.fail("Unsupported outbound root field")
      return null
    }
    if (outbound.optString("tag") != "proxy") {
      ErrorReporter.fail("Outbound tag must be proxy")
      return null
    }
    val protocol = ProtocolCapabilities.protocolForOutbound(outbound)
    if (protocol == null) {
      ErrorReporter.fail("Unsupported outbound profile")
      return null
    }
    // getJSONObject throws JSONException when the key is missing or is not an object, so these
    // cases propagate instead of being reported.
    val settings = outbound.getJSONObject("settings")
    val stream = outbound.getJSONObject("streamSettings")
    if (protocol == "hysteria2_v1") {
      if (outbound.has("mux")) {
        ErrorReporter.fail("Hysteria2 does not permit mux")
        return null
      }
      // Every Hysteria2 endpoint, transport and authentication field is
      // explicitly allow-listed.
      if (settings.keys().asSequence().any { it !in setOf("version", "address", "port") }) {
        ErrorReporter.fail("Unsupported Hysteria2 endpoint field")
        return null
      }
      // Any Number equal to 2 passes, such as 2 or 2.0. A string "2" fails.
      val version = settings.opt("version")
      if (version !is Number || version.toDouble() != 2.0) {
        ErrorReporter.fail("Hysteria2 requires version 2")
        return null
      }
      // acceptsAddress reports its own message, so this line only returns.
      if (!acceptsAddress(settings)) {
        return null
      }
      // optString yields "" for a missing key, so an absent network or security fails here.
      if (stream.optString("network") != "hysteria" || stream.optString("security") != "tls") {
        ErrorReporter.fail("Hysteria2 requires Hysteria transport and TLS")
        return null
      }
      if (stream.keys().asSequence().any { it !in setOf("network", "security", "tlsSettings",
          "hysteriaSettings", "finalmask") }) {
        ErrorReporter.fail("Unsupported Hysteria2 transport field")
        return null
      }
      // The key check above does not require hysteriaSettings to exist; if it is absent,
      // getJSONObject throws.
      val hysteria = stream.getJSONObject("hysteriaSettings")
      if (hysteria.keys().asSequence().any { it !in setOf("version", "auth", "udpIdleTimeout") }
      ) {
        ErrorReporter.fail("Unsupported Hysteria2 authentication field")
        return null
      }
      val hysteriaVersion = hysteria.opt("version")
      if (hysteriaVersion !is Number || hysteriaVersion.toDouble() != 2.0 ||
        hysteria.opt("auth") !is String || hysteria.getString("auth").isBlank()
      ) {
        ErrorReporter.fail("Hysteria2 requires version 2 and authentication")
        return null
      }
      // The timeout is optional but must be an integral number from 2 to 600. 30 passes; 30.5
      // fails because toInt gives 30; 1 and 601 fail.
      if (hysteria.has("udpIdleTimeout")) {
        val timeout = hysteria.opt("udpIdleTimeout")
        if (timeout !is Number || timeout.toDouble() != timeout.toInt().toDouble() ||
          timeout.toInt() !in 2..600
        ) {
          ErrorReporter.fail("Invalid Hysteria2 idle timeout")
          return null
        }
      }
      // Because security is tls, the same tlsSettings object is checked by acceptsTls again at the
      // shared check further down.
      if (!acceptsTls(stream.getJSONObject("tlsSettings"))) {
        return null
      }
    } else {
      // On this path the endpoint lives in vnext[0], so a settings-level "address" key in any case
      // is rejected.
      if (settings.keys().asSequence().any {
          it.equals("address", ignoreCase = true)
        }
      ) {
        ErrorReporter.fail("Outbound endpoint aliases are not permitted")
        return null
      }
      val vnext = settings.getJSONArray("vnext")
      if (vnext.length() != 1) {
        ErrorReporter.fail("Outbound requires one endpoint")
        return null
      }
      val endpoint = vnext.getJSONObject(0)
      if (!acceptsAddress(endpoint)) {
        return null
      }
      val users = endpoint.getJSONArray("users")
      // There must be exactly one user with a non-blank id; getString throws if id is missing.
      if (users.length() != 1 || users.getJSONObject(0).getString("id").isBlank()) {
        ErrorReporter.fail("Outbound requires one user")
        return null
      }
      val user = users.getJSONObject(0)
      if (user.optString("encryption") != "none") {
        ErrorReporter.fail("Unsupported VLESS encryption")
        return null
      }
      // An absent network defaults to "tcp", and the flow check reuses that default.
      if (stream.optString("network", "tcp") !in setOf("tcp", "raw", "grpc", "ws", "xhttp",
          "hysteria", "webtunnel")) {
        ErrorReporter.fail("Unsupported outbound transport")
        return null
      }
      val flow = user.optString("flow")
      // An empty or absent flow always passes. Otherwise the flow must be xtls-rprx-vision on tcp
      // or raw, so vision over ws is rejected.
      if (flow.isNotEmpty() && (flow != "xtls-rprx-vision" || stream.optString("network", "tcp") !in
          setOf("tcp", "raw"))) {
        ErrorReporter.fail("Unsupported outbound flow")
        return null
      }
      // These rules apply in addition to all vnext-path checks above.
      if (protocol == "webtunnel_v1") {
        // WebTunnel rejects mux, flow and every additional endpoint or user field.
        if (outbound.has("mux")) {
          ErrorReporter.fail("WebTunnel does not permit mux")
          return null
        }
        // The only key allowed under settings is vnext.
        if (settings.keys().asSequence().any { it != "vnext" }) {
          ErrorReporter.fail("Unsupported WebTunnel endpoint field")
          return null
        }
        val webTunnelEndpoint = settings.getJSONArray("vnext").getJSONObject(0)
        if (webTunnelEndpoint.keys().asSequence().any { it !in setOf("address", "port", "users") }) {
          ErrorReporter.fail("Unsupported WebTunnel endpoint field")
          return null
        }
        val webTunnelUser = webTunnelEndpoint.getJSONArray("users").getJSONObject(0)
        if (webTunnelUser.keys().asSequence().any { it !in setOf("id", "encryption", "level") }) {
          ErrorReporter.fail("WebTunnel does not permit flow or alternate user fields")
          return null
        }
        // The id must be in the 8-4-4-4-12 hex form; either case is accepted.
        if (!Pattern.matches(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$",
            webTunnelUser.getString("id"),
          )
        ) {
          ErrorReporter.fail("WebTunnel requires a canonical VLESS UUID")
          return null
        }
        // WebTunnel requires verified inner TLS and accepts only its own
        // transport fields.
        if (stream.optString("security") != "tls") {
          ErrorReporter.fail(
            "WebTunnel requires verified inner TLS and its dedicated transport",
          )
          return null
        }
        // The network key is allowed, but its value is only checked against the general transport
        // list earlier.
        if (stream.keys().asSequence().any {
            it !in setOf("network", "security", "tlsSettings", "webtunnelSettings")
          }
        ) {
          ErrorReporter.fail(
            "WebTunnel requires verified inner TLS and its dedicated transport",
          )
          return null
        }
        if (!acceptsTls(stream.getJSONObject("tlsSettings"))) {
          return null
        }
        val webTunnel = stream.getJSONObject("webtunnelSettings")
        // Set equality requires all three keys and no others. So the MissingFieldReporter branches
        // below fire only when host or serverName is present but not a String, for example a
        // number or JSON null.
        if (webTunnel.keys().asSequence().toSet() != setOf("path", "host", "serverName")) {
          ErrorReporter.fail("Unsupported WebTunnel transport field")
          return null
        }
        // The path is a slash followed by 8–128 letters, digits, underscores or hyphens.
        // "/abc_DEF-12" passes; "/short" has five characters and fails.
        if (webTunnel.opt("path") !is String ||
          !Pattern.matches("^/[A-Za-z0-9_-]{8,128}$", webTunnel.getString("path"))
        ) {
          ErrorReporter.fail("WebTunnel requires an opaque absolute path")
          return null
        }
        // The HTTP host must be a plain DNS name, not localhost, and must match
        // the outer TLS server name.
        val innerHost = webTunnel.opt("host") as? String ?: run {
          MissingFieldReporter.report("WebTunnel requires an outer TLS host")
          return null
        }
        val outerServerName = webTunnel.opt("serverName") as? String ?: run {
          MissingFieldReporter.report("WebTunnel requires an outer TLS server name")
          return null
        }
        // The hosts are compared case-insensitively, so host "Example.com" with serverName
        // "example.COM" passes.
        if (!hostnameRegex.matches(innerHost) || innerHost.equals("localhost", true) ||
          !innerHost.equals(outerServerName, true)
        ) {
          ErrorReporter.fail(
            "WebTunnel requires matching outer TLS and HTTP hosts without URL or port",
          )
          return null
        }
      }
    }
    // Address, port and method are not accepted as transport fields in any
    // letter case.
    if (stream.keys().asSequence().any {
        it.lowercase() in setOf("address", "port", "method")
      }
    ) {
      ErrorReporter.fail("Outbound transport aliases are not permitted")
      return null
    }
    // This check runs for both branches; Hysteria already forced tls, so in practice it narrows
    // only the vnext path.
    if (stream.optString("security") !in setOf("tls", "reality")) {
      ErrorReporter.fail("Unsupported outbound security")
      return null
    }
    if (stream.optString("network") == "hysteria" &&
      stream.optString("security") != "tls"
    ) {
      ErrorReporter.fail("Hysteria requires TLS")
      return null
    }
    // security is known to be tls or reality at this point, so this picks realitySettings or
    // tlsSettings accordingly.
    val security = stream.getJSONObject(
      if (stream.getString("security") == "reality") "realitySettings" else "tlsSettings",
    )
    // get throws if serverName is absent. For reality this character check is the only serverName
    // rule. Example: "example.com:443" fails on ':'.
    val serverName = security.get("serverName")
    if (serverName !is String || serverName.isEmpty() ||
      serverName.any { it.isISOControl() || it in "/:" }
    ) {
      ErrorReporter.fail("Outbound requires a valid server name")
      return null
    }
    // For tls, acceptsTls adds the stricter hostname and localhost rules.
    if (stream.getString("security") == "tls" && !acceptsTls(security)) {
      return null
    }
    if (stream.getString("security") == "reality") {
      // password is read only when publicKey is absent; a present but blank publicKey fails even
      // if password is set. shortId must be a String, but it may be empty.
      if (security.optString("publicKey", security.optString("password")).isBlank() ||
        security.get("shortId") !is String
      ) {
        ErrorReporter.fail("Outbound requires Reality credentials")
        return null
      }
    }
    // finalmask is optional, but when present it must be a JSON object.
    if (stream.has("finalmask") && stream.optJSONObject("finalmask") == null) {
      ErrorReporter.fail("Invalid finalmask")
      return null
    }
    // Reject local-resource and chaining fields, insecure TLS flags and
    // excessive nesting anywhere in the outbound.
    if (!acceptsFields(0, outbound)) {
      return null
    }
    // Because keys are sorted, outbounds with the same content produce identical strings whatever
    // their key order.
    return serialize(outbound)
  }

  /**
   * The Boolean is dropped, so a caller sees only what acceptsFields reports.
   */
  fun checkFieldsRecursive(depth: Int, value: Any?) {
    acceptsFields(depth, value)
  }

  private fun acceptsFields(depth: Int, value: Any?): Boolean {
    // The root is at depth 0, so a value nested 21 levels down is rejected.
    if (depth > 20) {
      ErrorReporter.fail("Outbound nesting limit exceeded")
      return false
    }
    when (value) {
      is JSONObject -> {
        // JSON keys are already exact-unique, so this per-object set catches case variants such as
        // "tag" with "TAG".
        val seen = mutableSetOf<String>()
        value.keys().forEach { key ->
          val child = value.get(key)
          val normalized = key.lowercase()
          if (!seen.add(normalized)) {
            ErrorReporter.fail("Duplicate outbound field alias")
            return false
          }
          // These keys skip the forbidden-name check but must hold Boolean false. true, or the
          // string "false", is rejected.
          if (normalized == "allowinsecure" || normalized == "allowinsecureciphers") {
            // Insecure TLS flags must be explicitly false.
            if (child != false) {
              ErrorReporter.fail("Insecure TLS is not permitted")
              return false
            }
          } else if (normalized in forbiddenFields || normalized.endsWith("file")) {
            ErrorReporter.fail("Outbound contains a local resource or chaining field")
            return false
          }
          if (!acceptsFields(depth + 1, child)) {
            return false
          }
        }
      }
      is JSONArray -> {
        // Arrays over 1024 elements are rejected before any element is visited.
        if (value.length() > 1024) {
          ErrorReporter.fail("Outbound array limit exceeded")
          return false
        }
        for (index in 0 until value.length()) {
          if (!acceptsFields(depth + 1, value.get(index))) {
            return false
          }
        }
      }
    }
    return true
  }

  fun validateAddress(endpoint: JSONObject) {
    acceptsAddress(endpoint)
  }

  private fun acceptsAddress(endpoint: JSONObject): Boolean {
    val address = endpoint.get("address")
    // The address may contain only letters, digits, dots, colons and hyphens, with 1–253
    // characters, and must not be "localhost" in any case. Brackets and underscores fail.
    if (address !is String ||
      !Pattern.matches("^[A-Za-z0-9.:-]{1,253}$", address) ||
      address.equals("localhost", ignoreCase = true)
    ) {
      ErrorReporter.fail("Invalid outbound address")
      return false
    }
    val port = endpoint.get("port")
    // The port must be an integral number from 1 to 65535. 443 and 443.0 pass; 0, 65536 and 443.5
    // fail.
    if (port !is Number || port.toDouble() != port.toInt().toDouble() ||
      port.toInt() !in 1..65535
    ) {
      ErrorReporter.fail("Invalid outbound port")
      return false
    }
    return true
  }

  fun validateTls(tls: JSONObject) {
    acceptsTls(tls)
  }

  private fun acceptsTls(tls: JSONObject): Boolean {
    // Allowed TLS keys are matched exactly, including case.
    if (tls.keys().asSequence().any {
        it !in setOf("serverName", "fingerprint", "alpn", "allowInsecure",
          "enableSessionResumption", "disableSystemRoot")
      }
    ) {
      ErrorReporter.fail("Unsupported verified TLS field")
      return false
    }
    val server = tls.opt("serverName")
    if (server !is String || !hostnameRegex.matches(server) ||
      tls.getString("serverName").equals("localhost", ignoreCase = true)
    ) {
      ErrorReporter.fail("A valid TLS server name is required")
      return false
    }
    // allowInsecure may be omitted, but if present it must be Boolean false.
    if (tls.has("allowInsecure") && tls.get("allowInsecure") != false) {
      ErrorReporter.fail("Insecure TLS is not permitted")
      return false
    }
    // Optional fields, when present, must have the expected type and shape.
    if (tls.has("disableSystemRoot") && tls.get("disableSystemRoot") != false) {
      ErrorReporter.fail("System certificate verification is required")
      return false
    }
    // Any Boolean value is accepted for session resumption.
    if (tls.has("enableSessionResumption") && tls.get("enableSessionResumption") !is Boolean) {
      ErrorReporter.fail("Invalid TLS session resumption flag")
      return false
    }
    if (tls.has("fingerprint") &&
      (tls.opt("fingerprint") !is String || tls.getString("fingerprint").isBlank())
    ) {
      ErrorReporter.fail("Invalid TLS fingerprint")
      return false
    }
    if (tls.has("alpn")) {
      // getJSONArray throws if alpn is not an array. Each entry must be 1–255 printable ASCII
      // characters with no space, so "h2" and "http/1.1" pass and "" fails. An empty array passes.
      val alpn = tls.getJSONArray("alpn")
      if ((0 until alpn.length()).any {
          alpn.opt(it) !is String ||
            !Pattern.matches("^[\\x21-\\x7e]{1,255}$", alpn.getString(it))
        }
      ) {
        ErrorReporter.fail("Invalid TLS ALPN")
        return false
      }
    }
    return true
  }
}
