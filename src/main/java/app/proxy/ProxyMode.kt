package app.proxy

/**
 * Split-tunnelling modes. AppProxyPolicies switches on the ordinal, so the order is fixed; the
 * wire name is what the stored policy holds.
 */
enum class ProxyMode(@JvmField val wireName: String) {
    ALL("all"),
    BYPASS_SELECTED("bypass_selected"),
    ONLY_SELECTED("only_selected"),
}
