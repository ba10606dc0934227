/*
 * Turns a config response's payload fields into bytes, and decrypts protected payloads with an AES
 * content key unwrapped by the install's RSA key in the Android keystore. Mode 0 decrypts a
 * protection object; any other mode picks the payload field and wraps it in an EncryptedPayload.
 * For a protected payload, the EncryptedPayload's lambda builds a new mode-0 decoder over the
 * protection object, so decryption runs only when that lambda is called. Each check reports
 * through ErrorReporter or StateErrorReporter before yielding null.
 */
package app.config

import app.dispatch3.ErrorReporter
import app.dispatch3.StateErrorReporter
import java.security.KeyStore
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * context supplies the expected install key id; mode selects decryption (0) or payload extraction
 * (anything else).
 */
internal class PayloadDecoder(
    private val json: org.json.JSONObject,
    private val context: ConfigRequest,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> invoke0()
        else -> invoke1()
    }

    /**
     * Checks mode, algorithms and install key id, in that order, before any key material is
     * touched; the first mismatch reports and stops.
     */
    private fun invoke0(): ByteArray? {
        if (json.optString("mode") != "encrypted") {
            ErrorReporter.fail("Unsupported payload protection mode")
            return null
        }
        if (json.optString("enc_alg") != "AES-256-GCM") {
            ErrorReporter.fail("Unsupported payload encryption algorithm")
            return null
        }
        if (json.optString("key_wrap_alg") !=
            "RSA-OAEP-SHA256-MGF1SHA1"
        ) {
            ErrorReporter.fail("Unsupported payload key wrap algorithm")
            return null
        }
        val keyId = json.optString("install_key_id")
        // A blank id is rejected even if the context's own id were blank, so an id-less payload
        // never matches.
        if (keyId.isBlank() || keyId != context.installKey.installKeyId) {
            ErrorReporter.fail("Payload install key mismatch")
            return null
        }
        val wrapped = ConfigParser.decodeBase64Lenient(json.getString("wrapped_key_base64"))
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // A missing alias or an entry that is not a private key entry both report the same
        // missing-key failure.
        val entry =
            keyStore.getEntry(
                "zeroping_install_rsa_oaep_v2",
                null,
            ) as? KeyStore.PrivateKeyEntry ?: run {
                StateErrorReporter.fail("Install private key is missing")
                return null
            }
        val privateKey = entry.privateKey ?: run {
            StateErrorReporter.fail("Install private key is missing")
            return null
        }
        // The OAEP parameters use SHA-256 for the main digest and SHA-1 for MGF1, matching the
        // RSA-OAEP-SHA256-MGF1SHA1 label checked above; a mismatch with the key's parameters makes
        // unwrapping fail.
        val unwrapCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        unwrapCipher.init(
            Cipher.DECRYPT_MODE,
            privateKey,
            OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT,
            ),
        )
        val contentKey = unwrapCipher.doFinal(wrapped)
        // AES-256 needs exactly 32 key bytes; any other unwrapped length stops here.
        if (contentKey.size != 32) {
            ErrorReporter.fail("Invalid content key size")
            return null
        }
        val nonce = ConfigParser.decodeBase64Lenient(json.getString("nonce_base64"))
        val ciphertext = ConfigParser.decodeBase64Lenient(json.getString("ciphertext_base64"))
        val tag = ConfigParser.decodeBase64Lenient(json.getString("tag_base64"))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(contentKey, "AES"),
            GCMParameterSpec(128, nonce),
        )
        // Java's GCM expects the tag appended to the ciphertext, and with a 128-bit tag length the
        // tag must be 16 bytes; a failed authentication throws rather than returning null.
        return cipher.doFinal(ciphertext + tag)
    }

    /**
     * The first matching field wins: payload_base64, then payload, then payload_protection.
     */
    private fun invoke1(): EncryptedPayload? =
        when {
            json.has("payload_base64") -> {
                val bytes =
                    ConfigParser.decodeBase64Lenient(
                        json.getString("payload_base64"),
                    )
                // Unprotected payloads pass the same bytes as both the raw form and the lambda's
                // result.
                EncryptedPayload(bytes) { bytes }
            }

            json.has("payload") ->
                {
                    val bytes =
                        json.getJSONObject("payload").toString()
                            .toByteArray(Charsets.UTF_8)
                    EncryptedPayload(bytes) { bytes }
                }

            // payload_protection must be present as an object even when payload_protection_base64
            // is also sent.
            json.optJSONObject("payload_protection") != null -> {
                val protection = json.getJSONObject("payload_protection")
                // When the base64 form exists, its decoded bytes are kept and also parsed as the
                // protection object, and the inline object is ignored.
                val protected =
                    if (json.has("payload_protection_base64")) {
                        ConfigParser.decodeBase64Lenient(json.getString("payload_protection_base64"))
                    } else {
                        protection.toString().toByteArray(Charsets.UTF_8)
                    }
                val effectiveProtection =
                    if (json.has("payload_protection_base64")) {
                        JSONObject(String(protected, Charsets.UTF_8))
                    } else {
                        protection
                    }
                EncryptedPayload(protected) { PayloadDecoder(effectiveProtection, context, 0).invoke() as ByteArray }
            }

            else -> {
                // Reached when none of the three payload fields is present.
                ErrorReporter.fail("Missing config payload")
                null
            }
        }
}
