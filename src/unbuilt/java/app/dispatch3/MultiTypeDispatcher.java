/*
 * One class implements many unrelated single-method interfaces, and each instance's kind picks the
 * branch inside each kind-dependent method. The Bundle, database and list overloads ignore kind.
 * derive turns a serialized Tink key entry into an AES-CMAC key (kind 12) or an HMAC key (other
 * kinds). apply passes a font descriptor or platform service to a helper. Static helpers throw
 * exceptions with built messages, including a checked EOFException thrown without a throws clause.
 */
package app.dispatch3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.UserManager;
import android.telephony.SubscriptionManager;
import android.view.Display;
import android.view.WindowManager;

import app.bundle.store.BundlePrefsStore;
import app.version.TypedHolder;
import mac.HmacParsing;
import support.font.FontDescriptor;
import text.TextJoiner;

import com.google.crypto.tink.shaded.protobuf.b0_2;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.impl.Al;
import io.appmetrica.analytics.impl.An;
import io.appmetrica.analytics.impl.Dn;
import io.appmetrica.analytics.impl.J0;
import io.appmetrica.analytics.impl.K2;
import io.appmetrica.analytics.impl.No;
import io.appmetrica.analytics.impl.Ol;
import io.appmetrica.analytics.impl.Oo;
import io.appmetrica.analytics.impl.Pk;
import io.appmetrica.analytics.impl.Qo;
import io.appmetrica.analytics.impl.Wd;
import io.appmetrica.analytics.impl.ge;
import io.appmetrica.analytics.impl.np;
import io.appmetrica.analytics.impl.ro;
import io.appmetrica.analytics.impl.tj;

import java.io.EOFException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONObject;

import yads.hy;
import yads.iy;
import yads.lu5;
import yads.te3;
import yads.ze1;
import yads.zl3;

public final class MultiTypeDispatcher implements lu5, te3, hy, crypto.registry.KeyDeriver, callbacks.Callback, FunctionWithThrowable, Qo, Dn, ge {
    /**
     * A kind only makes sense for the interface it was chosen for. For example, kind 12 selects
     * AES-CMAC in derive but sends apply to its WindowManager default.
     */
    public final int kind;

    public MultiTypeDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Never returns normally; sneakyThrow lets the checked EOFException escape without being
     * declared.
     */
    public static void throwEof() {
        throw sneakyThrow(new EOFException());
    }

    /**
     * The caller's builder is modified before the throw. A builder holding "size: " plus 5 gives
     * the message "size: 5".
     */
    public static void throwArgumentWithNumber(int i, StringBuilder sb) {
        sb.append(i);
        String sb2 = sb.toString();
        throw new IllegalArgumentException(sb2.toString());
    }

    /**
     * The limit and content are embedded in the message, followed by one fixed character.
     */
    public static void throwNewlineNotFound(Object obj, long j) {
        throw sneakyThrow(new EOFException("\\n not found: limit=" + j + " content=" + obj + (char) 8230));
    }

    /**
     * The prefix and both values are joined with no separator, so "bad: " with 1 and 2 gives "bad:
     * 12".
     */
    public static void throwArgumentWithValues(Object obj, Object obj2, String str) {
        String sb = new StringBuilder(str).append(obj).append(obj2).toString();
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwArgumentWithValue(Object obj, String str) {
        String sb = new StringBuilder(str).append(obj).toString();
        throw new IllegalArgumentException(sb);
    }

    public static void throwRuntime(String str) {
        throw new RuntimeException(str);
    }

    @Override
    public final keys.KeyHandle derive(crypto.registry.KeyEntry keyEntry) throws GeneralSecurityException {
        switch (this.kind) {
            case 12:
                // The entry's value is parsed as an AesCmacKey protobuf only when the type URL
                // matches exactly.
                if (((String) keyEntry.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    try {
                        proto.AesCmacKeyProto parseFrom = proto.AesCmacKeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h_2) keyEntry.value, com.google.crypto.tink.shaded.protobuf.n_2.a());
                        if (parseFrom.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        builders.KeyBuilder keyBuilder = new builders.KeyBuilder(21, false);
                        keyBuilder.parameters = null;
                        keyBuilder.payload = null;
                        keyBuilder.extra = mac.OutputPrefix.TINK;
                        // Key size is the byte length of the key value, so a 32-byte key sets size
                        // 32.
                        keyBuilder.setKeySize(parseFrom.getKeyValue().size());
                        int tagSize = parseFrom.getParams().getTagSize();
                        // Tag size must be 10 to 16 inclusive: 16 passes, while 9 or 17 throws
                        // with the size appended to the message.
                        if (tagSize < 10 || 16 < tagSize) {
                            throw new GeneralSecurityException(TextJoiner.prefixed(tagSize, "Invalid tag size for AesCmacParameters: "));
                        }
                        keyBuilder.payload = tagSize;
                        // The output prefix parsed from the entry's variant replaces the TINK
                        // value set above.
                        keyBuilder.extra = mac.VariantParser.parse((proto.OutputPrefixProto) keyEntry.variant);
                        mac.AesCmacParameters params = keyBuilder.buildParameters();
                        // A second builder combines the built parameters, the wrapped key bytes
                        // and the entry's ID requirement into the key.
                        builders.KeyBuilder keyBuilder2 = new builders.KeyBuilder(20, false);
                        keyBuilder2.payload = null;
                        keyBuilder2.extra = null;
                        keyBuilder2.parameters = params;
                        byte[] byteArray = parseFrom.getKeyValue().i();
                        keyBuilder2.payload = new TypedHolder(28, secrets.SecretBytes.wrap(byteArray));
                        keyBuilder2.extra = (Integer) keyEntry.idRequirement;
                        return keyBuilder2.buildKey();
                    } catch (b0_2 | IllegalArgumentException e) {
                        np.g("Parsing AesCmacKey failed");
                    }
                } else {
                    ErrorReporter.report("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                return null;
            default:
                // Every kind other than 12 accepts only the HMAC type URL.
                if (((String) keyEntry.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    try {
                        proto.HmacKeyProto parseFrom2 = proto.HmacKeyProto.parseFrom((com.google.crypto.tink.shaded.protobuf.h_2) keyEntry.value, com.google.crypto.tink.shaded.protobuf.n_2.a());
                        if (parseFrom2.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // A BundlePrefsStore collects the HMAC parameters: key takes the key size,
                        // defaults the tag size, cache the hash and owner the variant, replacing
                        // the RAW default.
                        BundlePrefsStore bundlePrefsStore = new BundlePrefsStore();
                        bundlePrefsStore.key = null;
                        bundlePrefsStore.defaults = null;
                        bundlePrefsStore.cache = null;
                        bundlePrefsStore.owner = mac.OutputPrefix.RAW;
                        bundlePrefsStore.key = parseFrom2.getKeyValue().size();
                        bundlePrefsStore.defaults = parseFrom2.getParams().getTagSize();
                        bundlePrefsStore.cache = HmacParsing.parseHash(parseFrom2.getParams().getHash());
                        bundlePrefsStore.owner = HmacParsing.parseVariant((proto.OutputPrefixProto) keyEntry.variant);
                        mac.HmacParameters params2 = bundlePrefsStore.buildParameters();
                        builders.KeyBuilder keyBuilder3 = new builders.KeyBuilder(22, false);
                        keyBuilder3.payload = null;
                        keyBuilder3.extra = null;
                        keyBuilder3.parameters = params2;
                        byte[] byteArray2 = parseFrom2.getKeyValue().i();
                        keyBuilder3.payload = new TypedHolder(28, secrets.SecretBytes.wrap(byteArray2));
                        keyBuilder3.extra = (Integer) keyEntry.idRequirement;
                        return keyBuilder3.buildHmacKey();
                    } catch (b0_2 | IllegalArgumentException e2) {
                        np.g("Parsing HmacKey failed");
                    }
                } else {
                    ErrorReporter.report("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                return null;
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 15:
                FontDescriptor fontDescriptor = (FontDescriptor) obj;
                // getClass() only forces a NullPointerException when the registry instance is
                // null, before serializing.
                registry.Registry.instance.getClass();
                return serialization.FontSerializer.DEFAULT.serialize(fontDescriptor).getBytes(Charset.forName("UTF-8"));
            case 17:
                return An.b((Activity) obj);
            case 18:
                return K2.c((ActivityManager) obj);
            case 20:
                return Ol.b((SubscriptionManager) obj);
            case 26:
                return io.appmetrica.analytics.impl.a8_2.a((UiModeManager) obj);
            case 27:
                return ro.a((UserManager) obj);
            case 28:
                return tj.a((Display) obj);
            default:
                return tj.a((WindowManager) obj);
        }
    }

    @Override
    public final JSONObject a(JSONObject jSONObject, JSONObject jSONObject2) {
        switch (this.kind) {
            case 19:
                return No.a(jSONObject, jSONObject2);
            default:
                return Oo.a(jSONObject, jSONObject2);
        }
    }

    @Override
    public final iy a(Bundle bundle) {
        return zl3.a(bundle);
    }

    @Override
    public final boolean a(SQLiteDatabase sQLiteDatabase) {
        return Pk.a(sQLiteDatabase);
    }

    @Override
    public final boolean a_5(Object obj) {
        switch (this.kind) {
            case 0:
                double doubleValue = ((Double) obj).doubleValue();
                return ze1.a(doubleValue);
            case 1:
                return ze1.b(((Double) obj).doubleValue());
            case 2:
                return ze1.a(((Long) obj).longValue());
            case 3:
                return ze1.c(((Double) obj).doubleValue());
            default:
                return ze1.b(((Long) obj).longValue());
        }
    }

    @Override
    public final boolean a(List list) {
        return ze1.a(list);
    }

    @Override
    public final Al a(J0 j) {
        switch (this.kind) {
            case 24:
                return Wd.b(j);
            default:
                return Wd.a(j);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
