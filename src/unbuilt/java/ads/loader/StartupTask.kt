package ads.loader

import android.content.Context
import android.util.Log
import app.config2.AttestationClient
import app.config2.PlayIntegrityResult
import app.config2.SigningCertRejected
import app.config2.SigningCertSkipped
import app.config2.SigningCertValid
import app.config2.currentAppsFlyerStatus
import app.util.IntegrityResultCallback
import ib.I0
import ma.n0
import storage.StorageDirs
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import yads.c84
import yads.oa3
import yads.tv5
import yads.ur2
import yads.zy1

/**
 * A zero-argument task that runs one startup step chosen by kind, using only the stored context.
 */
class StartupTask(
    private val param: Context,
    private val kind: Int
) : () -> Any? {

    /**
     * Selects kind 8. Only the context is kept.
     */
    constructor(client: AttestationClient, context: Context) : this(context, 8)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> c84.a(param)
            1 -> oa3.a(param)
            2 -> tv5.a(param)
            3 -> ur2.a(param)
            4 -> zy1.a(param)
            5 -> a.a_2.i(param, "firebaseSessions/sessionConfigsDataStore.data")
                .also { d8.o_2.c(it) }
            6 -> a.a_2.i(param, "firebaseSessions/sessionDataStore.data")
                .also { d8.o_2.c(it) }
            7 -> StorageDirs.rootDir(param).absolutePath
            8 -> {
                // This first call checks that a manager can be obtained. If it throws, the task
                // returns null without waiting.
                try {
                    k5.i.a(param)
                } catch (e: Exception) {
                    Log.w("PlayIntegrityProvider", "Play Integrity API not available: " + e.message)
                    return null
                }
                val resultHolder = kotlin.jvm.internal.v_2(0)
                val latch = CountDownLatch(1)
                // A new random nonce is used for each request.
                val nonce = UUID.randomUUID().toString()
                val callback = IntegrityResultCallback(resultHolder, latch)
                try {
                    val manager = k5.i.a(param)
                    val task = manager.a(k5.g_2(nonce))
                    // The success and failure listeners share one callback, which holds the latch.
                    val successHandler = ma.a_2(7, callback)
                    val successListener = TaskListenerAdapter(17, successHandler)
                    val executor = h5.i.a
                    task.d(executor, successListener)
                    task.c(executor, TaskListenerAdapter(18, callback))
                } catch (e: Exception) {
                    Log.w("PlayIntegrityProvider", "Play Integrity API unavailable: " + e.message)
                    (callback.latch as CountDownLatch).countDown()
                }
                // Waits at most five seconds for the token callbacks.
                latch.await(5L, TimeUnit.SECONDS)
                // This is read once the wait ends, so a result that arrives after the timeout is
                // not returned.
                resultHolder.c as PlayIntegrityResult?
            }
            else -> {
                val certificates = currentAppsFlyerStatus(param).signingCertificates
                // No certificates at all is always a rejection, before the allowlist is checked.
                if (certificates.isEmpty()) {
                    Log.w("SigningCertValidator", "No signing certificates found")
                    SigningCertRejected("no_signing_certificates")
                } else {
                    // The allowlist is comma-separated. Entries are trimmed and blank ones
                    // dropped.
                    val validSignatures: List<String> = if ("8022bf589e5b5b60cbb8c6f04b851d78f89645543142cecd61782ab01b4d237f".isBlank()) {
                        emptyList()
                    } else {
                        "8022bf589e5b5b60cbb8c6f04b851d78f89645543142cecd61782ab01b4d237f"
                            .split(",")
                            .map { it.trim() }
                            .filterNot { it.isBlank() }
                    }
                    // An empty allowlist skips validation instead of rejecting.
                    if (validSignatures.isEmpty()) SigningCertSkipped else {
                        // Any one certificate matching any allowed entry passes, ignoring case.
                        if (certificates.any { certificate ->
                            validSignatures.any { certificateToCompare ->
                                certificate.equals(certificateToCompare, ignoreCase = true)
                            }
                        }) {
                            Log.i("SigningCertValidator", "Signing certificate validation passed")
                            SigningCertValid
                        } else {
                            val currentCert = certificates.n0() as String?
                            Log.w("SigningCertValidator", "Signing certificate validation failed: current=${currentCert?.I0(12) ?: "unknown"}***")
                            SigningCertRejected("signing_cert_not_allowed")
                        }
                    }
                }
            }
        }
    }
}
