package app.config

/**
 * Nullable fields keep an unread value distinct from false or zero.
 */
data class AppIntegritySignals(
    val packageName: String,
    val signingCertSha256: List<String>,
    val installerPackageName: String,
    val debuggable: Boolean?,
    val appVersionCode: Long?,
    val targetSdkVersion: Int?,
)
