/*
 * Holds a remote service-scope policy of market sets, unknown-market behavior and a device
 * whitelist, with a one-line summary.
 */
package app.config

data class RemotePolicy(
    @JvmField val serviceScopeBaseline: String,
    @JvmField val serviceScopeBaselineVersion: String,
    @JvmField val serviceScopePolicyVersion: String,
    @JvmField val launchMarkets: Set<String>,
    @JvmField val extraBlockedMarkets: Set<String>,
    @JvmField val extraUnsupportedMarkets: Set<String>,
    @JvmField val unknownMarketBehavior: MarketBehavior,
    @JvmField val blockedReasonKey: String,
    @JvmField val deviceWhitelist: Set<String>
) {
    fun summary(): String {
        // Reports only set sizes, not contents, e.g. launchMarkets=3.
        return "policyVersion=$serviceScopePolicyVersion launchMarkets=${launchMarkets.size} whitelistCount=${deviceWhitelist.size}"
    }
}
