package app.ads

/**
 * Immutable snapshot; data-class equality compares every field, including both token strings.
 */
internal data class AdHostState(
    val foreground: Boolean,
    val premiumKnown: Boolean,
    val premium: Boolean,
    val connection: ConnectionState,
    val regionBlocked: Boolean,
    val systemVpnConnected: Boolean,
    val consentAllowed: Set<AdSource>,
    val connectionToken: String,
    val lifecycleToken: String
)
