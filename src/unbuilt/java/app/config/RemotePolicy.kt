package app.config

data class RemotePolicy(
    val serviceScopeBaseline: String,
    val serviceScopeBaselineVersion: String,
    val serviceScopePolicyVersion: String,
    val launchMarkets: Set<String>,
    val extraBlockedMarkets: Set<String>,
    val extraUnsupportedMarkets: Set<String>,
    val unknownMarketBehavior: MarketBehavior,
    val blockedReasonKey: String,
    val deviceWhitelist: Set<String>
) {
    fun summary(): String {
        // Reports only the sizes of the market and whitelist sets, never their members, plus the
        // policy version.
        return "policyVersion=$serviceScopePolicyVersion launchMarkets=${launchMarkets.size} whitelistCount=${deviceWhitelist.size}"
    }
}
