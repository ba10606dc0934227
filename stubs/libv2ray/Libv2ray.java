// Stand-in for the Xray core's Java binding (libv2ray, AndroidLibXrayLite), which the app reaches
// by reflection: the version and capability calls, the core environment, and the core controller
// (CoreController.java) that runs a config.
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

    /** Sets where the core's assets (geodata) are; the stand-in reads none of them. */
    public static void initCoreEnv(String envPath, String key) {
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }

    /** The profiles this core runs: plain VLESS only (no hysteria2 datagrams, no webtunnel). */
    public static String getRuntimeCapabilitiesJSON() {
        return "{\"schema_version\":1,\"supported_profiles\":[\"vless_v1\"]}";
    }
}
