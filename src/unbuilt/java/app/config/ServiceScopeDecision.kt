package app.config

/**
 * Carries a market access status together with the policy version it came from.
 */
data class ServiceScopeDecision(
    val status: MarketAccess,
    val reasonKey: String,
    val marketSource: String,
    val message: String,
    val policyVersion: String,
)
