/*
 * Describes routing rules for a country: which traffic goes direct, whether BitTorrent is
 * rejected, and the country's IP and domain rule lists.
 */
package app.config

data class XrayRoutingPolicy(
    val mode: String,
    val version: String,
    val countryIso: String,
    @JvmField val localDirectEnabled: Boolean,
    @JvmField val adsDirectEnabled: Boolean,
    @JvmField val countryDirectEnabled: Boolean,
    val blockUdp443: Boolean = false,
    @JvmField val rejectBittorrent: Boolean,
    @JvmField val countryIpRules: List<String>,
    @JvmField val countryDomainRules: List<String>,
) {
    @JvmOverloads
    constructor(
        countryIso: String = "",
        countryIpRules: List<String> = emptyList(),
        countryDomainRules: List<String> = emptyList(),
        countryDirectEnabled: Boolean = true,
    ) : this(
        mode = "smart_country",
        version = "routing-2026-08-17-003",
        countryIso = countryIso,
        localDirectEnabled = true,
        adsDirectEnabled = true,
        countryDirectEnabled = countryDirectEnabled,
        rejectBittorrent = true,
        countryIpRules = countryIpRules,
        countryDomainRules = countryDomainRules,
    )

    /**
     * True when either list has an entry; countryDirectEnabled and countryIso are not checked.
     */
    val hasCountryRules: Boolean
        get() = countryIpRules.isNotEmpty() || countryDomainRules.isNotEmpty()

    /**
     * Returns a changed copy and leaves this instance unchanged.
     */
    fun withRejectBittorrent(rejectBittorrent: Boolean): XrayRoutingPolicy {
        return copy(rejectBittorrent = rejectBittorrent)
    }
}
