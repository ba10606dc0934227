package app.tasks2

import android.content.Context
import ads.loader.StartupTask
import app.bundle.store.BundlePrefsStore
import app.codec.ProxyHandler
import app.config.CatalogDecoder
import app.config.ConfigApiRepository
import app.config.ActiveConfig
import app.config.ConfigRequest
import app.config.EncryptedPayload
import app.config.ErrorResult
import app.config.NodeConfigHolder
import app.config.NodeProbeSuccess
import app.config.NodeProbeTimeoutPolicy
import app.config.NodeProfile
import app.config.PingFailure
import app.config.PlayIntegrityVerdicts
import app.config.ProbeScope
import app.config.ProtocolCapabilities
import app.config.RemoteConfigManager
import app.config.SignatureSuccess
import app.ping.PingTester
import app.usage.UsageSnapshot
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import org.json.JSONArray
import org.json.JSONObject
import vpn.diagnostics.ConnectionTrace

// Deferred task; taskType selects which body runs on invoke().
class TaskRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val taskType: Int
) : () -> Any? {

    /**
     * The four constructor values are cast to the types that taskType expects, so each caller must
     * pass them in the order its branch reads them.
     */
    override fun invoke(): Any? {
        return when (taskType) {
            0 -> {
            ZeroPingVpnService.startSession(
                first as ZeroPingVpnService,
                second as ActiveConfig,
                third as NodeProfile,
                fourth as ConnectionHolder
            )
            }
            5 -> {
            val n = first as ConfigApiRepository
            val encoded = second as EncryptedPayload
            val signature = third as String?
            val keyId = fourth as String?
                val keyStore = n.signatureVerifier
                val payload = encoded.bytes
                // Errors are checked in a fixed order: a missing signature, then an empty key
                // store, then an unknown keyId.
                if (signature.isNullOrBlank()) {
                    return ErrorResult("missing_signature")
                }
                if ((keyStore.value as Map<*, *>).isEmpty()) {
                    return ErrorResult("missing_public_key")
                }
                val rotatedKeys = keyStore.getKeyList(keyId) ?: return ErrorResult("unknown_signature_key_id")
                // Any one of the keys for keyId is enough. This lets payloads signed with an older
                // rotated key still verify.
                rotatedKeys.any {
                    ProxyHandler.verifySignature(payload, signature, it as String)
                }.let { signatureValid -> if (signatureValid) SignatureSuccess.INSTANCE else ErrorResult("signature_mismatch") }
            }
            6 -> {
            val n = first as ConfigApiRepository
            val context = second as Context
            val payload = third as ConfigRequest
            val settings = fourth as UsageSnapshot

                // The Play Integrity result may be null. In that case no verdict fields are
                // written.
                val verdicts = ConnectionTrace.timed(
                    "config_play_integrity",
                    "",
                    StartupTask(context, 8)
                ) as PlayIntegrityVerdicts?
                val ConnectionTypeNone = JSONObject()
                    .put("product", payload.product)
                    .put("platform", payload.platform)
                    .put("app_version", payload.appVersion)
                    .put("outbound_schema", 1)
                    .apply { putOptional(this, "market_iso", payload.marketIso) }
                    .put("device_token", payload.deviceToken)
                    .put("supported_transports", JSONArray(payload.supportedTransports))
                    .put(
                        "supported_profiles",
                        JSONArray(
                            payload.supportedProfiles
                                .filter { ProtocolCapabilities.supported().contains(it) }
                                .toSet()
                                .sorted()
                        )
                    )
                val integrity = payload.integritySignals
                // The integrity object is added only when at least one integrity field or a
                // verdict is present.
                if (!integrity.packageName.isBlank() || integrity.signingCertSha256.isNotEmpty() ||
                    !integrity.installerPackageName.isBlank() || integrity.debuggable != null ||
                    integrity.appVersionCode != null || integrity.targetSdkVersion != null || verdicts != null
                ) {
                    val integrityJson = JSONObject()
                        .apply { putOptional(this, "package_name", integrity.packageName) }
                        .apply { putOptional(this, "signing_cert_sha256", integrity.signingCertSha256.firstOrNull().orEmpty()) }
                    if (integrity.signingCertSha256.size > 1) integrityJson.put("signing_cert_sha256_list", JSONArray(integrity.signingCertSha256))
                    integrityJson.apply { putOptional(this, "installer_package", integrity.installerPackageName) }
                    integrity.debuggable?.let { integrityJson.put("debuggable", it) }
                    integrity.appVersionCode?.let { integrityJson.put("app_version_code", it) }
                    integrity.targetSdkVersion?.let { integrityJson.put("target_sdk", it) }
                    verdicts?.let { pi ->
                        integrityJson
                            .apply { putOptional(this, "app_recognition_verdict", pi.appRecognitionVerdict) }
                            .apply {
                                if (pi.deviceRecognitionVerdicts.isNotEmpty()) {
                                    integrityJson.put(
                                        "device_recognition_verdicts",
                                        JSONArray().apply { pi.deviceRecognitionVerdicts.forEach { put(it) } }
                                    )
                                }
                            }
                            .apply { putOptional(this, "app_licensing_verdict", pi.appLicensingVerdict) }
                    }
                    ConnectionTypeNone.put("integrity", integrityJson)
                }
                payload.installKey.let { key ->
                    if (!key.installKeyId.isBlank() || !key.publicKeyAlg.isBlank() || !key.publicKeySpkiBase64.isBlank()) {
                        ConnectionTypeNone.put(
                            "install_key",
                            JSONObject()
                                .apply { putOptional(this, "install_key_id", key.installKeyId) }
                                .apply { putOptional(this, "public_key_alg", key.publicKeyAlg) }
                                .apply { putOptional(this, "public_key_spki_base64", key.publicKeySpkiBase64) }
                        )
                    }
                }
                // The usage fields are always written. The result is the JSON text encoded as
                // UTF-8 bytes.
                ConnectionTypeNone
                .put("firstopen", settings.firstOpen)
                .put("trafficTotal", settings.trafficTotal)
                .put("usageInstallId", settings.installId)
                .put("usageLocalBytes", settings.localBytes)
                    .toString()
                    .toByteArray(Charsets.UTF_8)
            }
            else -> {
            val n = first as BundlePrefsStore
            val pingFn = second as NodeProfile
            val node = third as ProbeScope
            val cfg = fourth as NodeConfigHolder
                // A custom probe is used when present. Otherwise the node's miner type chooses the
                // probe: 1 fetches the node state over HTTP, 2 needs the running core's route probe
                // (RemoteConfigManager reports it missing), and any other value uses a TCP probe.
                val testFn = n.cache as CatalogDecoder? ?: run {
                val timeouts = n.owner as NodeProbeTimeoutPolicy
                when (pingFn.minerType) {
                    1 -> PingTester(timeouts.directStateTimeoutMs, 12)
                    2 -> RemoteConfigManager
                    else -> PingTester(timeouts.nativeTcpTimeoutMs, 13)
                }
            }
                val probeResult = testFn.decode(pingFn, node)
                // Both success and failure results get cfg attached. For a failure, all other
                // fields are copied unchanged.
                val pingResult = when (probeResult) {
                    is NodeProbeSuccess -> probeResult.copy(executionSnapshot = cfg)
                    is PingFailure -> probeResult.copy(executionSnapshot = cfg)
                    else -> probeResult
                }
                ConnectionTrace.log("ping_result", "node=${pingFn.id} success=${pingResult is NodeProbeSuccess}")
                pingResult
            }
        }
    }
}

/** Puts the value unless it is null or blank. */
private fun putOptional(json: JSONObject, key: String, value: String?) {
    if (!value.isNullOrBlank()) json.put(key, value)
}
