/*
 * Runs one of two startup checks chosen by kind. Kind 8 requests a Play Integrity token and blocks
 * the calling thread for up to five seconds on a latch, which the success listener, the failure
 * listener or an exception path releases. The success listener hands the token's JSON to
 * verdictsOf, which pulls out the three verdict fields. Every other kind compares the SHA-256
 * certificate list from ConfigParser.deviceIntegrity with a built-in comma-separated allow list.
 */
package ads.loader

import android.content.Context
import android.util.Log
import app.config.ConfigParser
import app.config.DisabledResult
import app.config.InvalidResult
import app.config.NotConfiguredResult
import app.config.PlayIntegrityVerdicts
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class StartupTask(
    private val param: Context,
    private val kind: Int
) : () -> Any? {

    /**
     * Returns null or a PlayIntegrityVerdicts for kind 8, and one of InvalidResult,
     * NotConfiguredResult or DisabledResult for any other kind.
     */
    override fun invoke(): Any? {
        return when (kind) {
            8 -> {
                try {
                    // This first create call acts as a probe: if the integrity manager cannot be
                    // created, the method logs and returns null at once, before any latch exists.
                    IntegrityManagerFactory.create(param)
                } catch (e: Exception) {
                    Log.w("PlayIntegrityProvider", "Play Integrity API not available: " + e.message)
                    return null
                }
                var result: PlayIntegrityVerdicts? = null
                // Each path below counts the latch down, so await returns as soon as either
                // listener fires or the request itself throws.
                val latch = CountDownLatch(1)
                // A fresh random UUID string is sent as the nonce on every call.
                val nonce = UUID.randomUUID().toString()
                try {
                    val manager = IntegrityManagerFactory.create(param)
                    val task = manager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                    // The success and failure listeners share one latch.
                    task.addOnSuccessListener { response ->
                        result = runCatching { verdictsOf(JSONObject(response.token())) }.getOrNull()
                        // A token that is not valid JSON, or that verdictsOf cannot read, leaves
                        // result null; the countdown still runs because runCatching catches the
                        // error.
                        latch.countDown()
                    }
                    task.addOnFailureListener { error ->
                        Log.w("PlayIntegrityProvider", "Play Integrity token unavailable: " + error.message)
                        latch.countDown()
                    }
                } catch (e: Exception) {
                    Log.w("PlayIntegrityProvider", "Play Integrity API unavailable: " + e.message)
                    // Releasing the latch here keeps await from waiting the full five seconds when
                    // the request could not even be started.
                    latch.countDown()
                }
                // Waits at most five seconds for the token callbacks.
                latch.await(5L, TimeUnit.SECONDS)
                // Whatever the listeners have stored by now is returned; after a timeout or a
                // failure this is still null.
                result
            }
            else -> {
                // An empty certificate list is reported as invalid before the allow list is
                // consulted.
                val certificates = ConfigParser.deviceIntegrity(param).signingCertSha256
                if (certificates.isEmpty()) {
                    Log.w("SigningCertValidator", "No signing certificates found")
                    InvalidResult("no_signing_certificates")
                } else {
                    // Each comma-separated entry is trimmed and blank entries are dropped, so " a
                    // , ,B" would give ["a", "B"].
                    val validSignatures: List<String> = if ("8022bf589e5b5b60cbb8c6f04b851d78f89645543142cecd61782ab01b4d237f".isBlank()) {
                        emptyList()
                    } else {
                        "8022bf589e5b5b60cbb8c6f04b851d78f89645543142cecd61782ab01b4d237f"
                            .split(",")
                            .map { it.trim() }
                            .filterNot { it.isBlank() }
                    }
                    // With no usable allow-list entries the check returns NotConfiguredResult
                    // rather than rejecting.
                    if (validSignatures.isEmpty()) NotConfiguredResult.INSTANCE else {
                        // The check passes if any reported certificate equals any allowed entry
                        // ignoring case, so "AB12" matches "ab12".
                        if (certificates.any { certificate ->
                            validSignatures.any { certificateToCompare ->
                                certificate.equals(certificateToCompare, ignoreCase = true)
                            }
                        }) {
                            Log.i("SigningCertValidator", "Signing certificate validation passed")
                            DisabledResult.INSTANCE
                        } else {
                            // Only the first 12 characters of the first certificate are logged,
                            // followed by ***.
                            val currentCert = certificates.firstOrNull()
                            Log.w("SigningCertValidator", "Signing certificate validation failed: current=${currentCert?.take(12) ?: "unknown"}***")
                            InvalidResult("signing_cert_not_allowed")
                        }
                    }
                }
            }
        }
    }

    /**
     * The verdict fields of a decoded integrity token payload (appIntegrity, deviceIntegrity,
     * accountDetails).
     */
    private fun verdictsOf(payload: JSONObject): PlayIntegrityVerdicts {
        // A missing deviceIntegrity object or verdict array gives null here and an empty list
        // below; the !! is reached only when devices is non-null, because the list size is
        // otherwise 0.
        val devices = payload.optJSONObject("deviceIntegrity")?.optJSONArray("deviceRecognitionVerdict")
        // Absent or blank verdict strings become null through ifBlank, so callers see null rather
        // than an empty string for the app and licensing verdicts.
        return PlayIntegrityVerdicts(
            payload.optJSONObject("appIntegrity")?.optString("appRecognitionVerdict")?.ifBlank { null },
            List(devices?.length() ?: 0) { devices!!.getString(it) },
            payload.optJSONObject("accountDetails")?.optString("appLicensingVerdict")?.ifBlank { null },
        )
    }
}
