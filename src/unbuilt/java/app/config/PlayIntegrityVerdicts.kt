package app.config

/**
 * Device verdicts are a list, while the app and licensing verdicts may be null.
 */
data class PlayIntegrityVerdicts(
    val appRecognitionVerdict: String?,
    val deviceRecognitionVerdicts: List<String>,
    val appLicensingVerdict: String?,
)
