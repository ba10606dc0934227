/*
 * Immutable record of package name, signing-certificate SHA-256 strings, installer name and
 * nullable debuggable, version-code and target-SDK values.
 */
package app.config

data class AppIntegritySignals(
    @JvmField val packageName: String,
    @JvmField val signingCertSha256: List<String>,
    @JvmField val installerPackageName: String,
    @JvmField val debuggable: Boolean?,
    @JvmField val appVersionCode: Long?,
    @JvmField val targetSdkVersion: Int?,
)
