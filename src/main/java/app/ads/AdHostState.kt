/*
 * Snapshot of what the host reports for ads: foreground, premium, connection, region and VPN
 * flags, consent set and two tokens.
 */
package app.ads

import ads.ConnectionState

data class AdHostState(
    val foreground: Boolean,
    val premiumKnown: Boolean,
    val premium: Boolean,
    val connection: ConnectionState,
    val regionBlocked: Boolean,
    val systemVpnConnected: Boolean,
    val consentAllowed: Set<String>,
    val connectionToken: String,
    val lifecycleToken: String
) {
    fun withForeground(foreground: Boolean) = copy(foreground = foreground)
}
