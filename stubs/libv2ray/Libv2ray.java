// Stand-in for the Xray core's Java binding (libv2ray, AndroidLibXrayLite). This file holds the
// version and capability calls that the config side reaches by reflection; the core's start,
// traffic and SOCKS inbound belong here too.
package libv2ray;

public final class Libv2ray {
    private Libv2ray() {
    }

    /** Loads the core; the stand-in has nothing to load. */
    public static void touch() {
    }

    public static String checkVersionX() {
        return "Lib v0 stand-in, Xray-core v0 stand-in";
    }

    /** The profiles this core runs: plain VLESS only (no hysteria2 datagrams, no webtunnel). */
    public static String getRuntimeCapabilitiesJSON() {
        return "{\"schema_version\":1,\"supported_profiles\":[\"vless_v1\"]}";
    }
}
