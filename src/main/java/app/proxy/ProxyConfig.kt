package app.proxy

/**
 * The user's stored app-proxy policy. valid is false when the stored policy could not be read.
 */
data class ProxyConfig @JvmOverloads constructor(
    @JvmField val mode: ProxyMode = ProxyMode.ALL,
    @JvmField val packages: Set<String> = emptySet(),
    @JvmField val revision: Int = 0,
    @JvmField val valid: Boolean = true,
) {
    fun resolve(ownPackage: String, excluded: Set<String>): ResolvedAppProxyPolicy =
        AppProxyPolicies.resolvePolicy(this, ownPackage, excluded)
}
