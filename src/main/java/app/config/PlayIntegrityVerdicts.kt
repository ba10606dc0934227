/*
 * Holds a nullable app recognition verdict, a list of device recognition verdicts and a nullable
 * licensing verdict.
 */
package app.config

data class PlayIntegrityVerdicts(
    @JvmField val appRecognitionVerdict: String?,
    @JvmField val deviceRecognitionVerdicts: List<String>,
    @JvmField val appLicensingVerdict: String?,
)
