/*
 * Turns device region signals and a remote policy into one ServiceScopeDecision by checking rules
 * in a fixed order that sets precedence: device whitelist, the policy's extra blocked and
 * unsupported country lists, any signal matching chinaTimeZones, MCC 460 or CN, an all-blank
 * signal set handled by the policy's unknown-market behavior, and finally an allowed decision
 * labeled with its source. Every branch copies the remote policy version into the decision. The
 * country from RegionResolver is used only for the two extra lists; later checks read raw signals
 * directly.
 */
package app.config

/**
 * Resolves the service scope decision for a device's region signals.
 */
internal object RegionPolicy {
    val chinaTimeZones = setOf("Asia/Shanghai", "Asia/Beijing", "Asia/Chongqing")

    fun resolveRegion(
        signals: RegionSignals,
        remote: RemotePolicy,
        whitelisted: Boolean,
    ): ServiceScopeDecision? {
        val policyVersion = remote.serviceScopePolicyVersion
        // Whitelisting is checked first, so a whitelisted device is allowed even when every other
        // signal would block it.
        if (whitelisted) {
            return ServiceScopeDecision(
                status = MarketAccess.Allowed,
                reasonKey = "whitelisted_device",
                marketSource = "device_whitelist",
                message = "Whitelisted device - region restrictions bypassed",
                policyVersion = policyVersion,
            )
        }

        val country = RegionResolver.resolveCountry(signals)
        // Blocked is checked before unsupported, so a country listed in both gets the blocked
        // status and the policy's blocked reason key.
        if (country in remote.extraBlockedMarkets) {
            return ServiceScopeDecision(
                status = MarketAccess.RegionBlocked,
                reasonKey = remote.blockedReasonKey,
                marketSource = "policy_extra_blocked_market",
                message = "Region is not available",
                policyVersion = policyVersion,
            )
        }
        if (country in remote.extraUnsupportedMarkets) {
            return ServiceScopeDecision(
                status = MarketAccess.UnsupportedMarket,
                reasonKey = "unsupported_market",
                marketSource = "policy_extra_unsupported_market",
                message = "Market is not supported",
                policyVersion = policyVersion,
            )
        }

        // The first matching signal names the source, in this order: timezone Asia/Shanghai
        // together with SIM MCC 460 reports timezone_region. Any single match blocks, so a CN
        // debug override or one SIM value is enough.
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
                status = MarketAccess.RegionBlocked,
                reasonKey = "now_baseline_cn",
                marketSource = chinaMarketSource,
                message = "Region is not available",
                policyVersion = policyVersion,
            )
        }

        // Only these five fields count, so a device with just a locale country or a non-CN debug
        // override is still treated as unknown here.
        val hasUnknownSignal = signals.simCountryIso.isBlank() &&
            signals.networkCountryIso.isBlank() &&
            signals.simOperatorMcc.isBlank() &&
            signals.networkOperatorMcc.isBlank() &&
            signals.timezoneRegion.isBlank()
        if (hasUnknownSignal) {
            return when (remote.unknownMarketBehavior) {
                MarketBehavior.Allowed -> ServiceScopeDecision(
                    status = MarketAccess.Allowed,
                    reasonKey = "allowed_unknown_market",
                    marketSource = "unknown",
                    message = "Region is allowed",
                    policyVersion = policyVersion,
                )

                MarketBehavior.Blocked -> ServiceScopeDecision(
                    status = MarketAccess.RegionBlocked,
                    reasonKey = remote.blockedReasonKey,
                    marketSource = "unknown",
                    message = "Region is not available",
                    policyVersion = policyVersion,
                )

                MarketBehavior.Limited -> ServiceScopeDecision(
                    status = MarketAccess.LimitedUnknownMarket,
                    reasonKey = "limited_unknown_market",
                    marketSource = "unknown",
                    message = "Region status is limited",
                    policyVersion = policyVersion,
                )
            }
        }

        // Only labels an allowed result: a nonblank debug override wins, then a nonblank network
        // country; with network blank the fallback order is SIM, timezone, locale, then unknown,
        // so network blank with SIM DE and timezone Europe/Berlin gives sim_country_iso.
        val marketSource = when {
            !signals.debugOverrideCountryIso.isBlank() -> "debug_override_country_iso"
            signals.networkCountryIso.isBlank() && !signals.simCountryIso.isBlank() -> "sim_country_iso"
            signals.networkCountryIso.isBlank() && !signals.timezoneRegion.isBlank() -> "timezone_region"
            signals.networkCountryIso.isBlank() && !signals.localeCountry.isNullOrBlank() -> "locale_country"
            signals.networkCountryIso.isBlank() -> "unknown"
            else -> "network_country_iso"
        }
        return ServiceScopeDecision(
            status = MarketAccess.Allowed,
            reasonKey = "allowed",
            marketSource = marketSource,
            message = "Region is allowed",
            policyVersion = policyVersion,
        )
    }
}
