/*
 * Bundles what a client sends when requesting remote configuration, with a default for every field
 * so it can be built empty and filled in.
 */
package app.config

/**
 * Kotlin evaluates the transport and profile defaults on each construction, so each instance gets
 * its own call results.
 */
data class ConfigRequest(
    val product: String = "zeroping",
    val platform: String = "android",
    val appVersion: String = "1.0.59",
    val marketIso: String = "",
    val deviceToken: String = "",
    val integritySignals: AppIntegritySignals = AppIntegritySignals(
        packageName = "",
        signingCertSha256 = emptyList(),
        installerPackageName = "",
        debuggable = null,
        appVersionCode = null,
        targetSdkVersion = null,
    ),
    val installKey: InstallKey = InstallKey("", "", ""),
    val supportedTransports: ArrayList<String> = RemoteConfigManager.defaultTransports(),
    val supportedProfiles: List<String> = ProtocolCapabilities.collectCapabilities().toList(),
)
