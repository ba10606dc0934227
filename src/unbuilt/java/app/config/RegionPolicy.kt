package app.config

/**
 * Resolves the service scope decision for a device's region signals.
 */
internal object RegionPolicy {
    /**
     * Zone IDs are matched exactly against timezoneRegion. Any match blocks the device before
     * unknown-signal handling.
     */
    val chinaTimeZones = setOf("Asia/Shanghai", "Asia/Beijing", "Asia/Chongqing")

    fun resolveRegion(
        signals: RegionSignals,
        remote: RemotePolicy,
        whitelisted: Boolean,
    ): ServiceScopeDecision? {
        val policyVersion = remote.serviceScopePolicyVersion
        // The whitelist is checked first, so it overrides the remote block lists and every region
        // signal.
        if (whitelisted) {
            return ServiceScopeDecision(
                state = MarketAccess.Allowed,
                reasonCode = "whitelisted_device",
                source = "device_whitelist",
                displayText = "Whitelisted device - region restrictions bypassed",
                policyVersion = policyVersion,
            )
        }

        val country = RegionResolver.resolveCountry(signals)
        // The remote block list wins over the unsupported list when a country appears in both.
        if (country in remote.extraBlockedMarkets) {
            return ServiceScopeDecision(
                state = MarketAccess.RegionBlocked,
                reasonCode = remote.blockedReasonKey,
                source = "policy_extra_blocked_market",
                displayText = "Region is not available",
                policyVersion = policyVersion,
            )
        }
        if (country in remote.extraUnsupportedMarkets) {
            return ServiceScopeDecision(
                state = MarketAccess.UnsupportedMarket,
                reasonCode = "unsupported_market",
                source = "policy_extra_unsupported_market",
                displayText = "Market is not supported",
                policyVersion = policyVersion,
            )
        }

        // Any one signal is enough to block; the first match only picks the reported source. An
        // MCC of 460 counts as a China signal here.
        val chinaMarketSource = when {
            signals.debugOverrideCountryIso == "CN" -> "debug_override_country_iso"
            signals.timezoneRegion in chinaTimeZones -> "timezone_region"
            signals.simOperatorMcc == "460" -> "sim_operator_mcc"
            signals.networkOperatorMcc == "460" -> "network_operator_mcc"
            signals.simCountryIso == "CN" -> "sim_country_iso"
            signals.networkCountryIso == "CN" -> "network_country_iso"
            else -> null
        }
        if (chinaMarketSource != null) {
            return ServiceScopeDecision(
                state = MarketAccess.RegionBlocked,
                reasonCode = "now_baseline_cn",
                source = chinaMarketSource,
                displayText = "Region is not available",
                policyVersion = policyVersion,
            )
        }

        // localeCountry and the debug override are ignored here, so a device with only those set
        // is still treated as unknown.
        val hasUnknownSignal = signals.simCountryIso.isBlank() &&
            signals.networkCountryIso.isBlank() &&
            signals.simOperatorMcc.isBlank() &&
            signals.networkOperatorMcc.isBlank() &&
            signals.timezoneRegion.isBlank()
        if (hasUnknownSignal) {
            return when (remote.unknownMarketBehavior) {
                UnknownMarketBehavior.ALLOW_UNKNOWN_MARKET -> ServiceScopeDecision(
                    state = MarketAccess.Allowed,
                    reasonCode = "allowed_unknown_market",
                    source = "unknown",
                    displayText = "Region is allowed",
                    policyVersion = policyVersion,
                )

                UnknownMarketBehavior.BLOCK_UNKNOWN_MARKET -> ServiceScopeDecision(
                    state = MarketAccess.RegionBlocked,
                    reasonCode = remote.blockedReasonKey,
                    source = "unknown",
                    displayText = "Region is not available",
                    policyVersion = policyVersion,
                )

                UnknownMarketBehavior.LIMITED_UNKNOWN_MARKET -> ServiceScopeDecision(
                    state = MarketAccess.LimitedUnknownMarket,
                    reasonCode = "limited_unknown_market",
                    source = "unknown",
                    displayText = "Region status is limited",
                    policyVersion = policyVersion,
                )
            }
        }

        // This only labels the source, and the decision is always Allowed. Network country wins
        // whenever it is set, unless a debug override is present.
        val marketSource = when {
            !signals.debugOverrideCountryIso.isBlank() -> "debug_override_country_iso"
            signals.networkCountryIso.isBlank() && !signals.simCountryIso.isBlank() -> "sim_country_iso"
            signals.networkCountryIso.isBlank() && !signals.timezoneRegion.isBlank() -> "timezone_region"
            signals.networkCountryIso.isBlank() && !signals.localeCountry.isBlank() -> "locale_country"
            signals.networkCountryIso.isBlank() -> "unknown"
            else -> "network_country_iso"
        }
        return ServiceScopeDecision(
            state = MarketAccess.Allowed,
            reasonCode = "allowed",
            source = marketSource,
            displayText = "Region is allowed",
            policyVersion = policyVersion,
        )
    }
}
