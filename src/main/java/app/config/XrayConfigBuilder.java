/*
 * Builds Xray JSON configuration strings from a NodeProfile. buildOutbound turns the profile into
 * the "proxy" outbound. It either validates and returns a custom outbound JSON, or assembles the
 * vnext server, user, stream and security settings. buildMinimalConfig adds only a direct freedom
 * outbound. buildFullConfig adds a policy, SOCKS and TUN inbounds with sniffing, and an ordered
 * routing rule list driven by an XrayRoutingPolicy such as the one CountryRoutingTable returns.
 */
package app.config;

import app.dispatch3.ErrorReporter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class XrayConfigBuilder {
    /**
     * Loopback, link-local and private IPv4 and IPv6 ranges, sent to "direct" when
     * localDirectEnabled is set.
     */
    public static final List<String> privateIpRanges = Arrays.asList(
            "10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16",
            "127.0.0.0/8", "169.254.0.0/16", "::1/128", "fc00::/7", "fe80::/10"
    );

    public static final List<String> localDomains = Arrays.asList(
            "full:localhost", "domain:localhost", "domain:local", "domain:lan"
    );

    /**
     * In buildFullConfig this category is routed to the "direct" outbound, not to "block".
     */
    public static final List<String> adsDomains = Collections.singletonList(
            "geosite:category-ads-all"
    );

    /**
     * Only log, proxy and direct are included, with no inbounds or routing. JSONException is
     * rethrown through sneakyThrow, so this method declares no checked exception.
     */
    public static String buildMinimalConfig(NodeProfile profile) {
        try {
            JSONObject config = new JSONObject()
                    .put("log", new JSONObject().put("loglevel", "warning"))
                    .put("outbounds", new JSONArray()
                            .put(buildOutbound(profile))
                            .put(new JSONObject()
                                    .put("tag", "direct")
                                    .put("protocol", "freedom")));
            return config.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static String buildFullConfig(NodeProfile profile, XrayRoutingPolicy routingOptions) throws JSONException {
        
        // This one flag adds both the "block" outbound and the bittorrent rule that targets it, so
        // the rule never names a missing tag.
        boolean rejectBittorrent = routingOptions.rejectBittorrent;
        
        List<String> countryDomainRules = routingOptions.countryDomainRules;
        List<String> countryIpRules = routingOptions.countryIpRules;
        boolean countryDirectEnabled = routingOptions.countryDirectEnabled;

        JSONArray outbounds = new JSONArray()
                .put(buildOutbound(profile))
                .put(new JSONObject()
                        .put("tag", "direct")
                        .put("protocol", "freedom"));
        if (rejectBittorrent) {
            outbounds.put(new JSONObject()
                    .put("tag", "block")
                    .put("protocol", "blackhole"));
        }

        JSONObject log = new JSONObject().put("loglevel", "warning");
        
        // Level "8" matches the userLevel of both inbounds and the level of the user in
        // buildOutbound, so these timeouts apply to that traffic.
        JSONObject policy = new JSONObject()
                .put("levels", new JSONObject()
                        .put("8", new JSONObject()
                                .put("handshake", 4)
                                .put("connIdle", 300)
                                .put("uplinkOnly", 1)
                                .put("downlinkOnly", 1)));
        JSONArray inbounds = new JSONArray()
                .put(new JSONObject()
                        .put("tag", "local-socks")
                        .put("listen", "127.0.0.1")
                        .put("port", 10808)
                        .put("protocol", "socks")
                        .put("settings", new JSONObject()
                                .put("auth", "noauth")
                                .put("udp", true)
                                .put("userLevel", 8))
                        .put("sniffing", buildSniffing()))
                .put(new JSONObject()
                        .put("tag", "tun")
                        .put("protocol", "tun")
                        .put("settings", new JSONObject()
                                .put("name", "ZeroPingTun")
                                .put("MTU", 1500)
                                .put("userLevel", 8))
                        .put("sniffing", buildSniffing()));

        JSONObject config = new JSONObject()
                .put("log", log)
                .put("policy", policy)
                .put("inbounds", inbounds)
                .put("outbounds", outbounds);

        // Xray uses the first rule that matches, so the order of the puts below decides which
        // outbound wins.
        JSONArray rules = new JSONArray();

        JSONObject measuringRule = new JSONObject()
                .put("type", "field")
                .put("ip", new JSONArray().put("127.0.0.1/32"))
                .put("port", String.valueOf(profile.pingPort))
                .put("outboundTag", "proxy");
        // When minerType is 2, the rule matches by TCP network instead of being limited to the
        // local-socks inbound.
        if (profile.minerType == 2) {
            measuringRule.put("network", "tcp");
        } else {
            measuringRule.put("inboundTag", new JSONArray().put("local-socks"));
        }
        rules.put(measuringRule);

        if (rejectBittorrent) {
            rules.put(new JSONObject()
                    .put("type", "field")
                    .put("protocol", new JSONArray().put("bittorrent"))
                    .put("outboundTag", "block"));
        }

        boolean localDirectEnabled = routingOptions.localDirectEnabled;
        if (localDirectEnabled) {
            rules.put(new JSONObject().put("type", "field").put("ip", new JSONArray(privateIpRanges)).put("outboundTag", "direct"));
            rules.put(new JSONObject().put("type", "field").put("domain", new JSONArray(localDomains)).put("outboundTag", "direct"));
        }

        boolean adsDirectEnabled = routingOptions.adsDirectEnabled;
        if (adsDirectEnabled) {
            rules.put(new JSONObject().put("type", "field").put("domain", new JSONArray(adsDomains)).put("outboundTag", "direct"));
        }

        // An empty country list adds no rule, so no rule is written with an empty match list.
        if (countryDirectEnabled && !countryIpRules.isEmpty()) {
            rules.put(new JSONObject().put("type", "field").put("ip", new JSONArray(countryIpRules)).put("outboundTag", "direct"));
        }

        if (countryDirectEnabled && !countryDomainRules.isEmpty()) {
            rules.put(new JSONObject().put("type", "field").put("domain", new JSONArray(countryDomainRules)).put("outboundTag", "direct"));
        }

        // The last rule catches everything else from both inbounds and sends it to the proxy.
        rules.put(new JSONObject()
                .put("type", "field")
                .put("inboundTag", new JSONArray().put("tun").put("local-socks"))
                .put("outboundTag", "proxy"));

        // IPIfNonMatch tries the domain rules first, then resolves the domain to an IP and tries
        // the IP rules if nothing matched.
        JSONObject routing = new JSONObject()
                .put("domainStrategy", "IPIfNonMatch")
                .put("rules", rules);
        config.put("routing", routing);

        return config.toString();
    }

    public static JSONObject buildOutbound(NodeProfile profile) throws JSONException {
        
        String protocol = profile.protocol;
        String address = profile.address;
        int port = profile.port;
        String userId = profile.userId;
        String security = profile.security;
        String fingerprint = profile.fingerprint;
        String encryption = profile.encryption;
        String flow = profile.flow;
        String serverName = profile.serverName;
        String network = profile.network;
        String path = profile.wsPath;
        // The server name also serves as the gRPC authority and the WebSocket host.
        String authority = serverName;

        // A custom outbound is returned only if its protocol is among the collected capabilities
        // and it passes validateOutbound. Otherwise the error is reported and null is returned.
        if (profile.outboundJson != null) {
            JSONObject customOutbound = new JSONObject(profile.outboundJson);
            String customProtocol = ProtocolCapabilities.INSTANCE.protocolForOutbound(customOutbound);
            if (customProtocol != null && ProtocolCapabilities.INSTANCE.collectCapabilities().contains(customProtocol)) {
                OutboundValidator.INSTANCE.validateOutbound(customOutbound);
                return customOutbound;
            }
            ErrorReporter.report("Unsupported outbound profile");
            return null;
        }

        JSONObject user = new JSONObject()
                .put("id", userId)
                .put("encryption", encryption)
                .put("level", 8);

        // A blank or whitespace-only flow is left out of the user object.
        if (!flow.isBlank()) {
            user.put("flow", flow);
        }

        JSONObject server = new JSONObject()
                .put("address", address)
                .put("port", port)
                .put("users", new JSONArray().put(user));

        JSONObject streamSettings = new JSONObject()
                .put("network", network)
                .put("security", security);
        // Network names are compared without regard to case, but written into streamSettings as
        // given.
        if ("grpc".equalsIgnoreCase(network)) {
            streamSettings.put("grpcSettings", new JSONObject()
                    .put("serviceName", profile.grpcServiceName)
                    .put("authority", authority));
        }
        if ("xhttp".equalsIgnoreCase(network)) {
            streamSettings.put("xhttpSettings", new JSONObject()
                    .put("path", profile.xhttpPath)
                    .put("mode", "auto"));
        }
        if ("ws".equalsIgnoreCase(network)) {
            streamSettings.put("wsSettings", new JSONObject()
                    .put("path", path)
                    .put("host", authority));
        }

        // Locale.ROOT keeps lower-casing independent of the device locale. Security values other
        // than "reality" and "tls" add no security settings.
        String normalizedSecurity = security.toLowerCase(Locale.ROOT);
        switch (normalizedSecurity) {
            case "reality":
                streamSettings.put("realitySettings", new JSONObject()
                        .put("serverName", serverName)
                        .put("fingerprint", fingerprint)
                        .put("publicKey", profile.publicKey)
                        .put("shortId", profile.shortId)
                        .put("spiderX", "/"));
                break;
            case "tls":
                JSONObject tls = new JSONObject()
                        .put("serverName", serverName)
                        .put("fingerprint", fingerprint)
                        .put("allowInsecure", false);
                if ("ws".equalsIgnoreCase(network)) {
                    // WebSocket over TLS uses ALPN http/1.1, because the WebSocket upgrade is an
                    // HTTP/1.1 request.
                    tls.put("alpn", new JSONArray().put("http/1.1"));
                }
                streamSettings.put("tlsSettings", tls);
                break;
        }

        // The "proxy" tag is the outbound that the routing rules in buildFullConfig point to.
        return new JSONObject()
                .put("tag", "proxy")
                .put("protocol", protocol)
                .put("settings", new JSONObject().put("vnext", new JSONArray().put(server)))
                .put("streamSettings", streamSettings);
    }

    /**
     * Returns a new object on each call, so each inbound gets its own sniffing instance.
     */
    public static JSONObject buildSniffing() throws JSONException {
        return new JSONObject()
                .put("enabled", true)
                .put("destOverride", new JSONArray()
                        .put("http")
                        .put("tls")
                        .put("quic"));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the checked exception escapes undeclared. The
        // method never returns normally; its return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
