package app.codec;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonWriter;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.a31;
import com.google.android.gms.internal.ads.d91;
import com.google.android.gms.internal.ads.fn1;
import com.google.android.gms.internal.ads.ho;
import com.google.android.gms.internal.ads.lb_2;
import com.google.android.gms.internal.ads.mb_2;
import com.google.android.gms.internal.ads.q90;
import com.google.android.gms.internal.ads.rl;
import com.google.android.gms.internal.ads.sx0;
import com.google.android.gms.internal.ads.ua1;
import com.google.android.gms.internal.ads.w0_2;
import com.google.android.gms.internal.ads.wl;
import com.google.android.gms.internal.ads.zx;
import com.google.android.gms.internal.play_billing.p1_2;
import com.google.android.gms.tasks.Task;

import app.collect.CollectorAdapter;

import e0.r_2;

import app.session.UpstreamFlow;

import app.dispatch3.MultiTypeHandler;
import app.dispatch3.ResultMapper;
import app.dispatch3.ErrorReporter;

import h5.p_2;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.m_2;
import jb.n_2;

import kb.l_2;
import kb.t_2;

import app.codec.e_2;
import app.codec.f_2;

import na.h_2;
import na.i;

import o0.d0_2;

import oa.v_2;
import oa.z_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q3.b0_2;

import app.core.j_2;

import app.config.ErrorResult;
import app.config.OutcomeBase;
import app.config.SignatureSuccess;

import app.main.TypedWrapper;

import app.proxy.AppProxyPolicies;
import app.proxy.ProxyConfig;
import app.proxy.ProxyMode;
import app.proxy.SettingsStore;

import z6.k_2;

/**
 * Shared callback and helper implementation; which behaviour applies depends on {@link #kind}.
 */
public final class ProxyHandler implements
        qb.f_2,
        lb_2,
        r3.e_2,
        h5.a_2,
        h5.c_2,
        x2.b_2,
        x6.a_2,
        r_2,
        d91,
        h5.g_2 {
    /**
     * Selects the behaviour. The type of value depends on it, and each method casts value to its
     * own expected type, so a method called on an instance of the wrong kind fails with
     * ClassCastException.
     */
    public final int kind;
    public Object value;

    public ProxyHandler(Application application, Handler handlerThread, Executor executor, x4.g_2 appScope,
                        x4.h_2 wallPaperScope, rc.a_2 context, s4.h_2 health, x4.u_2 state,
                        j_2 strings) {
        // Only the executor is kept; every other argument is ignored.
        this.kind = 19;
        this.value = executor;
    }

    /**
     * Accepts a JSON object (optionally holding a "keys" array), a JSON array of keys or a single bare key.
     */
    public ProxyHandler(String rawKeys) {
        this.kind = 21;
        // Blank or unparsable input leaves the initial key set in place. A string that is neither
        // an object nor an array is taken as one key stored under "default".
        String trimmed = l_2.E0(rawKeys).toString();
        Object keySet = v_2.c;
        if (!l_2.h0(trimmed)) {
            if (t_2.U(trimmed, "{", false)) {
                Object parsed;
                try {
                    parsed = new JSONObject(trimmed);
                } catch (Throwable e) {
                    parsed = new h_2(e);
                }
                JSONObject jsonObject = (JSONObject) (!(parsed instanceof h_2) ? parsed : null);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("keys");
                    if (jsonArray != null) {
                        keySet = parseKeySet(jsonArray);
                    } else {
                        // An object without a "keys" array is read as a map: each top-level
                        // property name is passed with the object to the mapper.
                        Iterator<String> keys = jsonObject.keys();
                        keys.getClass();
                        keySet = z_2.M(m_2.g0(m_2.c0(keys), new ResultMapper(17, jsonObject)));
                    }
                }
            } else if (t_2.U(trimmed, "[", false)) {
                Object parsed;
                try {
                    parsed = new JSONArray(trimmed);
                } catch (Throwable e) {
                    parsed = new h_2(e);
                }
                JSONArray jsonArray = (JSONArray) (!(parsed instanceof h_2) ? parsed : null);
                if (jsonArray != null) {
                    keySet = parseKeySet(jsonArray);
                }
            } else {
                keySet = Collections.singletonMap("default", trimmed);
                keySet.getClass();
            }
        }
        this.value = keySet;
    }

    public ProxyHandler() {
        this.kind = 1;
        // Two-element buffer for the on-screen x and y position, reused by getViewBoundsJson.
        this.value = new int[2];
    }

    public ProxyHandler(ContextWrapper wrapperContext) {
        this.kind = 13;
        // Mode 0 is Context.MODE_PRIVATE.
        this.value = wrapperContext.getSharedPreferences("zeroping_app_proxy", 0);
    }

    /**
     * Value stays null until a method or caller assigns it.
     */
    public ProxyHandler(int kind) {
        this.kind = kind;
    }

    public ProxyHandler(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public ProxyHandler(boolean initial) {
        this.kind = 10;
        this.value = new AtomicBoolean(initial);
    }

    public ProxyHandler(TextView view) {
        this.kind = 12;
        this.value = new v0.g_2(view);
    }

    public ProxyHandler(z6.i crashlytics, String name) {
        this.kind = 25;
        // The name argument is not stored.
        this.value = crashlytics;
    }

    public static byte[] decodeBase64(String value) {
        String trimmed = l_2.E0(value).toString();
        // Flags 10 are URL_SAFE | NO_WRAP, used when '-' or '_' shows the URL-safe alphabet.
        // Otherwise DEFAULT (0) is used.
        int flags = l_2.W(trimmed, '-') || l_2.W(trimmed, '_') ? 10 : 0;
        Object decodeResult;
        try {
            decodeResult = Base64.decode(trimmed, flags);
        } catch (Throwable e) {
            decodeResult = new h_2(e);
        }
        if (i.a(decodeResult) != null) {
            // If the first attempt failed, decode once more with the other flag set. An exception
            // from this second attempt propagates to the caller.
            int fallback = (flags == 0) ? 10 : 0;
            decodeResult = Base64.decode(trimmed, fallback);
        }
        decodeResult.getClass();
        return (byte[]) decodeResult;
    }

    public static PublicKey parsePublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Accepts PEM-armoured or bare Base64 text. The armour lines and all whitespace are
        // removed before decoding the X.509 SubjectPublicKeyInfo bytes as an RSA key.
        String stripped = t_2.R(key, "-----BEGIN PUBLIC KEY-----", "");
        stripped = t_2.R(stripped, "-----END PUBLIC KEY-----", "");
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

    /**
     * Non-object entries are skipped. Both fields are trimmed, and an entry is kept only when both
     * are non-empty. "key_id" takes precedence over "kid", and "public_key" over "key".
     */
    public static pa.f_2 parseKeySet(JSONArray jsonArray) {
        pa.f_2 builder = new pa.f_2();
        int length = jsonArray.length();
        for (int index = 0; index < length; index++) {
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            if (jsonObject != null) {
                String keyId = jsonObject.optString("key_id", jsonObject.optString("kid", ""));
                keyId.getClass();
                keyId = l_2.E0(keyId).toString();

                String publicKey = jsonObject.optString("public_key", jsonObject.optString("key", ""));
                publicKey.getClass();
                publicKey = l_2.E0(publicKey).toString();

                if (!l_2.h0(keyId) && !l_2.h0(publicKey)) {
                    builder.put(keyId, publicKey);
                }
            }
        }
        return builder.b();
    }

    /**
     * Any failure, such as a malformed key, invalid Base64 or a wrong algorithm, yields false
     * rather than an exception.
     */
    public static boolean verifySignature(byte[] bytes, String signature, String publicKey) {
        Object verifyResult;
        try {
            Signature signatureVerifier = Signature.getInstance("SHA256withRSA");
            signatureVerifier.initVerify(parsePublicKey(publicKey));
            signatureVerifier.update(bytes);
            verifyResult = signatureVerifier.verify(decodeBase64(signature));
        } catch (Throwable e) {
            verifyResult = new h_2(e);
        }
        return (Boolean) (verifyResult instanceof h_2 ? Boolean.FALSE : verifyResult);
    }

    @Override
    public void a(View view) {
        y1.m_2 pager = (y1.m_2) view;
        m3.l_2 owner = (m3.l_2) this.value;
        // The index comes from the clicked pager but is applied to the owner's pager, and only
        // while that pager's t flag is set.
        int currentItem = pager.getCurrentItem() + 1;
        y1.m_2 targetPager = (y1.m_2) owner.f;
        if (targetPager.t) {
            targetPager.e(currentItem, true);
        }
    }

    @Override
    public void b(JsonWriter writer) throws IOException {
        Object header = r3.f_2.b;
        writer.name("params").beginObject();
        byte[] bytes = (byte[]) this.value;
        int length = bytes.length;
        String body = Base64.encodeToString(bytes, 0);
        // Bodies under 10000 bytes are sent inline as Base64. Larger ones send only the MD5 digest
        // of the Base64 text, and send nothing if the digest is null.
        if (length < 10000) {
            writer.name("body").value(body);
        } else {
            String digestHex = r3.d_2.d(body, "MD5");
            if (digestHex != null) {
                writer.name("bodydigest").value(digestHex);
            }
        }
        // The raw byte count, not the length of the Base64 text.
        writer.name("bodylength").value(length);
        writer.endObject();
    }

    @Override
    public p_2 e(Object settings) {
        h7.b_2 appSettingsData = (h7.b_2) settings;
        k_2 core = ((z6.i) this.value).e;
        // With no settings, a task already completed with null is returned and no reports are
        // sent.
        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            return n_2.E(null);
        }
        return n_2.U((List) Arrays.asList(new Task[]{k_2.a(core), core.m.s(null, core.e.a)}));
    }

    @Override
    public void c(mb_2 event) {
        ((zx) this.value).b(event);
    }

    public JSONObject getViewBoundsJson(View view) {
        int[] location = (int[]) this.value;
        // A null view reports all-zero bounds. Otherwise the shared buffer is overwritten on every
        // call.
        if (view == null) {
            return o8.a_2.a(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        return o8.a_2.a(location[0], location[1], width, height);
    }

    @Override
    public Object j(Task backup) {
        TypedWrapper wrapper = (TypedWrapper) this.value;
        // Only a failed task whose exception is an i4.d_2 is remapped. The listed codes fall back
        // to the helper's task, 43000 and 15 become fixed-message failures, and everything else is
        // returned unchanged.
        if (!backup.j() && !((p_2) backup).d) {
            Exception exception = backup.g();
            if (exception instanceof i4.d_2) {
                int statusCode = ((i4.d_2) exception).c.c;
                if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
                    Object appSetFuture = ((u4.e_2) wrapper.helper).a();
                    Task currentTask = (Task) appSetFuture;
                    return currentTask;
                }
                if (statusCode == 43000) {
                    return n_2.D(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                }
                if (statusCode == 15) {
                    return n_2.D(new Exception("The operation to get app set ID timed out. Please try again later."));
                }
            }
            Object toReturn = backup;
            return toReturn;
        } else {
            Object unchangedTask = backup;
            return unchangedTask;
        }
    }

    @Override
    public void f(Object result) {
        switch (this.kind) {
            case 23:
                y3.m_2 initializationResult = (y3.m_2) result;
                int unusedFlag = b0_2.b;
                r3.i.a("Initialized webview successfully for SDKCore.");
                rl enabledFlag = wl.eb;
                if ((Boolean) m3.p_2.e.c.a(enabledFlag)) {
                    Pair[] eventParams = new Pair[5];
                    y3.i signalGenerator = (y3.i) this.value;
                    eventParams[0] = new Pair<>("se", "query_g");
                    eventParams[1] = new Pair<>("ad_format", "BANNER");
                    eventParams[2] = new Pair<>("rtype", Integer.toString(6));
                    eventParams[3] = new Pair<>("scar", "true");
                    // The attempt count is reported alongside the success event. Setting E stops
                    // further retries in r.
                    eventParams[4] = new Pair<>("sgi_rn", Integer.toString(signalGenerator.F.get()));
                    m6.b_2.O(signalGenerator.n, "sgs", eventParams);
                    signalGenerator.E.set(true);
                }
                return;
            default:
                fn1 listener = (q90) this.value;
                y3.m_2 initializationStatus = (y3.m_2) result;
                synchronized (listener) {
                    listener.P1(new sx0(18, initializationStatus));
                }
                return;
        }
    }

    @Override
    public Object g(qb.g_2 collector, ra.c_2 continuation) {
        // Each item is forwarded through the adapter. A suspension is passed on as is; otherwise a
        // fixed completion value is returned instead of the upstream result.
        Object collected = ((UpstreamFlow) this.value).g(new CollectorAdapter(1, collector), continuation);
        if (collected == sa.a_2.COROUTINE_SUSPENDED) {
            return collected;
        }
        return na.v_2.a;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void h(Bundle eventParameters) {
        ((q6.c_2) (q6.b_2) this.value).a("clx", "_ae", eventParameters);
    }

    public d0_2 createFlowParams() {
        // Requires value to have been set by validateProducts.
        if (this.value != null) {
            return new d0_2(this);
        }
        ErrorReporter.report("Product list must be set to a non empty list.");
        return null;
    }

    public List getKeyList(String keyId) {
        Map<String, String> keys = (Map<String, String>) this.value;
        // A lone "default" key matches every key id. A null or blank id tries all keys. An unknown
        // id gives null, which checkSignature reports as unknown_signature_key_id.
        if (keyId != null && !l_2.h0(keyId)) {
            if (keys.size() == 1 && keys.containsKey("default")) {
                return oa.l_2.N0((Iterable) keys.values());
            }
            String publicKey = keys.get(keyId);
            return (publicKey != null) ? oc.d_2.A(publicKey) : null;
        }
        return oa.l_2.N0((Iterable) keys.values());
    }

    @Override
    public void onComplete(Task completed) {
        // An exception resumes with a wrapped failure. Otherwise a set d flag resumes through
        // m(null), and anything else resumes with the task result.
        Exception taskError = completed.g();
        if (taskError == null) {
            if (!((p_2) completed).d) {
                ((nb.k_2) this.value).resumeWith(completed.h());
                return;
            } else {
                ((nb.k_2) this.value).m(null);
                return;
            }
        }
        ((nb.k_2) this.value).resumeWith(new h_2(taskError));
    }

    public String serialize(Object recipe) {
        StringWriter writer = new StringWriter();
        try {
            e_2 options = (e_2) this.value;
            f_2 encoder = new f_2(writer, options.a, options.b, options.c, options.d);
            encoder.h(recipe);
            encoder.j();
            encoder.b.flush();
        } catch (IOException e) {
        }
        return writer.toString();
    }

    public void validateProducts(ArrayList products) {
        if (!products.isEmpty()) {
            HashSet productTypes = new HashSet();
            Iterator it = products.iterator();
            while (it.hasNext()) {
                p2.m_2 product = (p2.m_2) it.next();
                // "play_pass_subs" is left out of the same-type check, so it may be mixed with any
                // one other type.
                if (!"play_pass_subs".equals(product.b)) {
                    productTypes.add(product.b);
                }
            }
            if (productTypes.size() > 1) {
                ErrorReporter.report("All products should be of the same product type.");
                return;
            }
            // Value is replaced only when the list passes both checks; a rejected list leaves the
            // previous value.
            this.value = com.google.android.gms.internal.play_billing.r_2.u(products);
            return;
        }
        ErrorReporter.report("Product list cannot be empty.");
    }

    public ProxyConfig readPolicy() {
        String storedJson = ((SharedPreferences) this.value).getString("policy", null);
        if (storedJson == null) {
            // No stored policy yields this default. The default for an unreadable policy differs
            // only in its last argument.
            return new ProxyConfig(null, null, 0, 15);
        }
        Object parsedPolicy;
        try {
            JSONObject json = new JSONObject(storedJson);
            // Any schema other than 1, a mode that matches no wireName, a missing field or a
            // negative revision makes the whole policy unreadable.
            if (json.getInt("schema_version") != 1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            SettingsStore settingsStore = ProxyMode.Companion;
            String wireName = json.getString("mode");
            wireName.getClass();
            settingsStore.getClass();
            Iterator<Object> iterator = ProxyMode.entries.iterator();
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
            pa.i packageSet = p1_2.y(packagesArray);
            int revision = json.getInt("revision");
            if (revision < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            parsedPolicy = new ProxyConfig(proxyMode, packageSet, revision, 8);
        } catch (Throwable e) {
            parsedPolicy = new h_2(e);
        }
        return (ProxyConfig) (i.a(parsedPolicy) != null ? new ProxyConfig(null, null, 0, 7) : parsedPolicy);
    }

    public ProxyConfig savePolicy(ProxyMode mode, Set selectedPackages) throws JSONException {
        ProxyConfig updatedPolicy;
        JSONObject policyJson;
        mode.getClass();
        // At most 2048 packages, each of which must pass isValidPackageName. A rejected set is
        // reported, returns null and writes nothing.
        if (selectedPackages.size() > 2048) {
            ErrorReporter.report("Failed requirement.");
            return null;
        }
        kb.k_2 packageNamePattern = AppProxyPolicies.PACKAGE_NAME_PATTERN;
        Iterator packageIterator = selectedPackages.iterator();
        while (packageIterator.hasNext()) {
            if (!AppProxyPolicies.isValidPackageName((String) packageIterator.next())) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
        }
        // An unreadable stored policy reads as revision 0, so the next save restarts at 1.
        int currentRevision = readPolicy().revision;
        // Clamped so the increment cannot overflow: a stored Integer.MAX_VALUE gives a next
        // revision of Integer.MAX_VALUE again.
        if (currentRevision > 2147483646) {
            currentRevision = 2147483646;
        }
        int nextRevision = currentRevision + 1;
        policyJson = new JSONObject()
                .put("schema_version", 1)
                .put("mode", mode.wireName)
                .put("selected_packages", new JSONArray((Collection) oa.l_2.H0(selectedPackages)))
                .put("revision", nextRevision);
        // commit() writes synchronously, so the returned config is built only after the write
        // succeeds. On failure the error is reported and null is returned.
        boolean saved = ((SharedPreferences) this.value).edit().putString("policy", policyJson.toString()).commit();
        if (saved) {
            // The returned config holds its own snapshot of the caller's set.
            Set<String> snapshot = oa.l_2.S0(selectedPackages);
            updatedPolicy = new ProxyConfig(mode, snapshot, nextRevision, 8);
        } else {
            MultiTypeHandler.report("Unable to save app routing policy");
            updatedPolicy = null;
        }
        return updatedPolicy;
    }

    @Override
    public void r(Throwable error) {
        switch (this.kind) {
            case 23:
                l3.k_2.C.h.d("SignalGeneratorImpl.initializeWebViewForSignalCollection", error);
                y3.i signalGenerator = (y3.i) this.value;
                Pair[] eventParams = {new Pair<>("sgf_reason", error.getMessage()), new Pair<>("se", "query_g"),
                        new Pair<>("ad_format", "BANNER"), new Pair<>("rtype", Integer.toString(6)),
                        new Pair<>("scar", "true"),
                        new Pair<>("sgi_rn", Integer.toString(signalGenerator.F.get()))};
                m6.b_2.O(signalGenerator.n, "sgf", eventParams);
                int unusedFlag = b0_2.b;
                r3.i.c("Failed to initialize webview for loading SDKCore. ", error);
                // Retry while the flag is on and no initialization has succeeded. Because of
                // short-circuiting, F is incremented only when both earlier conditions hold, so it
                // counts actual retry checks against the fb limit.
                if (((Boolean) m3.p_2.e.c.a(wl.eb)).booleanValue() && !signalGenerator.E.get()
                        && signalGenerator.F.getAndIncrement() < ((Integer) m3.p_2.e.c.a(wl.fb)).intValue()) {
                    signalGenerator.c4();
                    return;
                }
                return;
            default:
                q90 adConfiguration = (q90) this.value;
                String message = error.getMessage();
                synchronized (adConfiguration) {
                    adConfiguration.P1(new ua1(message, 7));
                }
                return;
        }
    }

    public OutcomeBase checkSignature(byte[] bytes, String signature, String keyId) {
        // The checks run in a fixed order: missing signature, empty key set, unknown key id, then
        // each candidate key until the first one verifies.
        if (signature != null && !l_2.h0(signature)) {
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
            return new ErrorResult("signature_mismatch");
        }
        return new ErrorResult("missing_signature");
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        ho delegate = ((w3.d_2) this.value).d;
        // Either value being null is a no-op. A RemoteException from the delegate is logged and
        // not rethrown.
        if (delegate == null) {
            return;
        }
        if (imageScaleType == null) {
            return;
        }
        try {
            delegate.f2(new r4.b_2(imageScaleType));
        } catch (RemoteException e) {
            r3.i.c("Unable to call setMediaViewImageScaleType on delegate", e);
        }
    }

    public void onOverlayEvent(a31 event) {
        w0_2 lmdOverlayHelper = (w0_2) this.value;
        lmdOverlayHelper.getClass();
        int what = event.a;
        String overlayId = event.b;
        // The overlay id is recorded only when the Vc flag is off.
        if (!TextUtils.isEmpty(overlayId) && !((Boolean) m3.p_2.e.c.a(wl.Vc)).booleanValue()) {
            lmdOverlayHelper.d = overlayId;
        }
        switch (what) {
            case 8152:
                HashMap<String, String> params1 = new HashMap<>();
                lmdOverlayHelper.g("onLMDOverlayOpened", params1);
                break;
            case 8153:
                HashMap<String, String> params2 = new HashMap<>();
                lmdOverlayHelper.g("onLMDOverlayClicked", params2);
                break;
            case 8155:
                HashMap<String, String> params3 = new HashMap<>();
                lmdOverlayHelper.g("onLMDOverlayClose", params3);
                break;
            case 8160:
            case 8161:
            case 8162:
                // All three failure codes are forwarded under "error" as their decimal text.
                HashMap<String, String> params4 = new HashMap<>();
                params4.put("error", String.valueOf(what));
                lmdOverlayHelper.g("onLMDOverlayFailedToOpen", params4);
                break;
            case 8157:
                // This code clears the stored overlay state without sending any event. Unlisted
                // codes are ignored.
                lmdOverlayHelper.d = null;
                lmdOverlayHelper.e = null;
                lmdOverlayHelper.c = false;
                break;
            default:
                return;
        }
    }
}
