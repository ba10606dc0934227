/*
 * Holds either a set of RSA public keys for checking SHA256withRSA signatures over byte payloads,
 * or a shared-preferences store for an app routing policy; the constructor used decides which, and
 * sets kind and the type of value. Key text is parsed once into a map from key id to key text.
 * checkSignature asks getKeyList for candidate keys and tries each through verifySignature, which
 * builds the key with parsePublicKey and decodes text with decodeBase64. The policy side keeps one
 * JSON "policy" entry; savePolicy reads the stored revision through readPolicy first, so each save
 * writes the next revision.
 */
package app.codec;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Base64;

import app.dispatch3.ErrorReporter;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ErrorResult;
import app.config.OutcomeBase;
import app.config.SignatureSuccess;


import app.proxy.AppEntry;
import app.proxy.AppProxyPolicies;
import app.proxy.ProxyConfig;
import app.proxy.ProxyMode;
import support.font.TypefaceCompat;

/**
 * Shared callback and helper implementation; which behaviour applies depends on {@link #kind}.
 */
public final class ProxyHandler {
    public final int kind;
    /**
     * For kind 21 a Map from key id to key text; for kind 13 the SharedPreferences. Methods cast
     * it without checking, so key methods need a kind-21 instance and policy methods a kind-13
     * one.
     */
    public Object value;
    /**
     * The context of kind 13, which lists the apps the policy can name.
     */
    public ContextWrapper context;

    /**
     * Accepts a JSON object (optionally holding a "keys" array), a JSON array of keys or a single bare key.
     */
    public ProxyHandler(String rawKeys) {
        this.kind = 21;
        String trimmed = StringsKt.trim((CharSequence) rawKeys).toString();
        Object keySet = MapsKt.emptyMap();
        // Blank or whitespace-only input leaves the empty map, which checkSignature reports as
        // missing_public_key.
        if (!StringsKt.isBlank(trimmed)) {
            if (StringsKt.startsWith(trimmed, "{", false)) {
                Object parsed;
                try {
                    parsed = new JSONObject(trimmed);
                } catch (Throwable e) {
                    parsed = ResultKt.createFailure(e);
                }
                // A parse failure becomes null here, so malformed JSON leaves the empty map rather
                // than throwing.
                JSONObject jsonObject = (JSONObject) (!(parsed instanceof Result.Failure) ? parsed : null);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("keys");
                    if (jsonArray != null) {
                        keySet = parseKeySet(jsonArray);
                    } else {
                        // Without a "keys" array, every property name is taken as a key id and its
                        // string value as the key, e.g. {"a":"MIIB..."} gives {a=MIIB...}.
                        Iterator<String> keys = jsonObject.keys();
                        keys.getClass();
                        keySet = MapsKt.toMap(SequencesKt.map(SequencesKt.asSequence(keys), key -> new Pair<>(key, jsonObject.optString(key))));
                    }
                }
            } else if (StringsKt.startsWith(trimmed, "[", false)) {
                Object parsed;
                try {
                    parsed = new JSONArray(trimmed);
                } catch (Throwable e) {
                    parsed = ResultKt.createFailure(e);
                }
                JSONArray jsonArray = (JSONArray) (!(parsed instanceof Result.Failure) ? parsed : null);
                if (jsonArray != null) {
                    keySet = parseKeySet(jsonArray);
                }
            } else {
                // A bare key is stored under "default", which getKeyList treats as matching any
                // key id.
                keySet = Collections.singletonMap("default", trimmed);
                keySet.getClass();
            }
        }
        this.value = keySet;
    }


    public ProxyHandler(ContextWrapper wrapperContext) {
        this.kind = 13;
        this.value = wrapperContext.getSharedPreferences("zeroping_app_proxy", 0);
        this.context = wrapperContext;
    }


    public static byte[] decodeBase64(String value) {
        String trimmed = StringsKt.trim((CharSequence) value).toString();
        // Picks decoding flags 10 when the text holds '-' or '_', else 0; if that decode throws,
        // the other flag value is tried once, and a second failure propagates to the caller.
        int flags = StringsKt.contains(trimmed, '-', false) || StringsKt.contains(trimmed, '_', false) ? 10 : 0;
        Object decodeResult;
        try {
            decodeResult = Base64.decode(trimmed, flags);
        } catch (Throwable e) {
            decodeResult = ResultKt.createFailure(e);
        }
        if (decodeResult instanceof Result.Failure) {
            int fallback = (flags == 0) ? 10 : 0;
            decodeResult = Base64.decode(trimmed, fallback);
        }
        decodeResult.getClass();
        return (byte[]) decodeResult;
    }

    public static PublicKey parsePublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Removes the PEM armour lines and all whitespace, leaving only the Base64 body, which
        // must decode to an X.509 encoded RSA key.
        String stripped = StringsKt.replace(key, "-----BEGIN PUBLIC KEY-----", "", false);
        stripped = StringsKt.replace(stripped, "-----END PUBLIC KEY-----", "", false);
        Pattern pattern = Pattern.compile("\\s");
        pattern.getClass();
        Matcher matcher = pattern.matcher(stripped);
        String cleaned = matcher.replaceAll("");
        cleaned.getClass();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodeBase64(cleaned));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        publicKey.getClass();
        return publicKey;
    }

    public static Map<String, String> parseKeySet(JSONArray jsonArray) {
        Map<String, String> builder = MapsKt.createMapBuilder();
        int length = jsonArray.length();
        for (int index = 0; index < length; index++) {
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            if (jsonObject != null) {
                // The id is read from "key_id", falling back to "kid"; the key from "public_key",
                // falling back to "key". Entries lacking either, or not objects, are skipped, and
                // a repeated id keeps the last key seen.
                String keyId = jsonObject.optString("key_id", jsonObject.optString("kid", ""));
                keyId.getClass();
                keyId = StringsKt.trim((CharSequence) keyId).toString();

                String publicKey = jsonObject.optString("public_key", jsonObject.optString("key", ""));
                publicKey.getClass();
                publicKey = StringsKt.trim((CharSequence) publicKey).toString();

                if (!StringsKt.isBlank(keyId) && !StringsKt.isBlank(publicKey)) {
                    builder.put(keyId, publicKey);
                }
            }
        }
        return MapsKt.build(builder);
    }

    public static boolean verifySignature(byte[] bytes, String signature, String publicKey) {
        Object verifyResult;
        try {
            Signature signatureVerifier = Signature.getInstance("SHA256withRSA");
            signatureVerifier.initVerify(parsePublicKey(publicKey));
            signatureVerifier.update(bytes);
            verifyResult = signatureVerifier.verify(decodeBase64(signature));
        } catch (Throwable e) {
            verifyResult = ResultKt.createFailure(e);
        }
        // Any failure, such as bad key text, bad Base64 or an unknown algorithm, yields false, so
        // a broken key counts as a mismatch rather than an error.
        return (Boolean) (verifyResult instanceof Result.Failure ? Boolean.FALSE : verifyResult);
    }


    public List getKeyList(String keyId) {
        Map<String, String> keys = (Map<String, String>) this.value;
        // A null or blank key id means every stored key is a candidate.
        if (keyId != null && !StringsKt.isBlank(keyId)) {
            // A single "default" key is used whatever id the signature names.
            if (keys.size() == 1 && keys.containsKey("default")) {
                return CollectionsKt.toList(keys.values());
            }
            String publicKey = keys.get(keyId);
            // Null signals an unknown key id, distinct from an empty list.
            return (publicKey != null) ? CollectionsKt.listOf(publicKey) : null;
        }
        return CollectionsKt.toList(keys.values());
    }


    public ProxyConfig readPolicy() {
        String storedJson = ((SharedPreferences) this.value).getString("policy", null);
        if (storedJson == null) {
            // No stored entry yields the no-argument default config, while a stored entry that
            // fails to parse yields the explicit ALL, empty, revision 0 config below.
            return new ProxyConfig();
        }
        Object parsedPolicy;
        try {
            JSONObject json = new JSONObject(storedJson);
            // Every check below throws, and any throw is caught and turned into the fallback
            // config.
            if (json.getInt("schema_version") != 1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String wireName = json.getString("mode");
            wireName.getClass();
            // The mode is matched by its wire name, not the enum name; an unknown name fails the
            // whole policy.
            Iterator<ProxyMode> iterator = ProxyMode.getEntries().iterator();
            ProxyMode proxyMode = null;
            while (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (((ProxyMode) candidate).wireName.equals(wireName)) {
                    proxyMode = (ProxyMode) candidate;
                    break;
                }
            }
            if (proxyMode == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            JSONArray packagesArray = json.getJSONArray("selected_packages");
            packagesArray.getClass();
            // Duplicate package names collapse, keeping first-seen order.
            Set<String> packageSet = new LinkedHashSet<>();
            for (int index = 0; index < packagesArray.length(); index++) {
                packageSet.add(packagesArray.getString(index));
            }
            int revision = json.getInt("revision");
            if (revision < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            parsedPolicy = new ProxyConfig(proxyMode, packageSet, revision);
        } catch (Throwable e) {
            parsedPolicy = ResultKt.createFailure(e);
        }
        return (ProxyConfig) (parsedPolicy instanceof Result.Failure ? new ProxyConfig(ProxyMode.ALL, SetsKt.emptySet(), 0, false) : parsedPolicy);
    }

    public ProxyConfig savePolicy(ProxyMode mode, Set selectedPackages) throws JSONException {
        ProxyConfig updatedPolicy;
        JSONObject policyJson;
        mode.getClass();
        // Too many or malformed package names are reported and return null without writing
        // anything.
        if (selectedPackages.size() > 2048) {
            ErrorReporter.report("Failed requirement.");
            return null;
        }
        Regex packageNamePattern = AppProxyPolicies.PACKAGE_NAME_PATTERN;
        Iterator packageIterator = selectedPackages.iterator();
        while (packageIterator.hasNext()) {
            if (!AppProxyPolicies.isValidPackageName((String) packageIterator.next())) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
        }
        // The revision is clamped so the increment cannot overflow: a stored 2147483647 becomes
        // 2147483646, then 2147483647 is written again.
        int currentRevision = readPolicy().revision;
        if (currentRevision > 2147483646) {
            currentRevision = 2147483646;
        }
        int nextRevision = currentRevision + 1;
        policyJson = new JSONObject()
                .put("schema_version", 1)
                .put("mode", mode.wireName)
                .put("selected_packages", new JSONArray((Collection) CollectionsKt.sorted(selectedPackages)))
                .put("revision", nextRevision);
        // commit writes synchronously and reports success; a failed write throws instead of
        // returning a config that was never stored.
        boolean saved = ((SharedPreferences) this.value).edit().putString("policy", policyJson.toString()).commit();
        if (saved) {
            // The returned config gets a copy of the caller's set, in its iteration order rather
            // than sorted.
            Set<String> snapshot = CollectionsKt.toSet(selectedPackages);
            updatedPolicy = new ProxyConfig(mode, snapshot, nextRevision);
        } else {
            throw new IllegalStateException("Unable to save app routing policy");
        }
        return updatedPolicy;
    }

    /**
     * The packages the app list offers: every launchable app other than this one. Excluded apps
     * stay in the list, where the query marks them.
     */
    public List<String> eligiblePackages(String ownPackage, Set<String> excluded) {
        List<String> packages = new ArrayList<>();
        for (AppEntry entry : TypefaceCompat.Companion.queryLaunchableApps(this.context, new LinkedHashSet<>(excluded))) {
            // The app's own package is left out by exact name match.
            if (!entry.packageName.equals(ownPackage)) {
                packages.add(entry.packageName);
            }
        }
        return packages;
    }


    public OutcomeBase checkSignature(byte[] bytes, String signature, String keyId) {
        // Checks run in a fixed order: missing signature, no keys loaded, unknown key id, then
        // each candidate key; the first key that verifies wins.
        if (signature != null && !StringsKt.isBlank(signature)) {
            if (((Map) this.value).isEmpty()) {
                return new ErrorResult("missing_public_key");
            }
            List keys = getKeyList(keyId);
            if (keys == null) {
                return new ErrorResult("unknown_signature_key_id");
            }
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                if (verifySignature(bytes, signature, (String) keyIterator.next())) {
                    return SignatureSuccess.INSTANCE;
                }
            }
            // Reached when every candidate key failed, including keys that could not be parsed.
            return new ErrorResult("signature_mismatch");
        }
        return new ErrorResult("missing_signature");
    }

}
