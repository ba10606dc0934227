/*
 * Outcome of a service scope check: access status, reason key, market source, message and policy
 * version.
 */
package app.config

data class ServiceScopeDecision(
    @JvmField val status: MarketAccess,
    @JvmField val reasonKey: String,
    @JvmField val marketSource: String,
    @JvmField val message: String,
    @JvmField val policyVersion: String,
)
