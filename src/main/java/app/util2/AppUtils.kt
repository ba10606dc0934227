package app.util2

import ads.AdSourceConfig
import app.ads.AdHostState

object AppUtils {
    /**
     * Why the host may not request this source, or null: only requestable interstitial slots
     * (type 1) of SDKs the host has consent for, and off-VPN slots only while no VPN is up.
     */
    @JvmStatic
    fun getBlockReason(host: AdHostState, source: AdSourceConfig, manual: Boolean): String? = when {
        source.slot.type != 1 || !source.slot.requestable -> "source_unavailable"
        source.slot.sdkName !in host.consentAllowed -> "consent_required"
        source.slot.offVpnOnly && host.systemVpnConnected -> "vpn_active"
        else -> null
    }
}
