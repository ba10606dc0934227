/*
 * Implements many callback interfaces in one class, with the type fixed at construction choosing
 * which branch each method takes. readFromJson turns one JSON object into a file-contents,
 * rollout-parameter, thread or binary-image model, collecting absent required fields into one
 * error message; apply converts a document, an encoding or a platform service object; parseKey
 * turns serialized AES-CMAC or HMAC key protos into key objects. The remaining methods forward to
 * a helper chosen by type or always the same one. An instance gives meaningful results only for
 * the methods whose branches its type selects.
 */
package app.model;

import holders.KeyHolder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserManager;
import android.telephony.SubscriptionManager;
import android.util.Base64;
import android.util.JsonReader;
import android.view.Display;
import android.view.WindowManager;

import model.FileContents;
import model.BinaryImage;
import model.Encodings;
import model.RolloutVariant;
import model.ParameterBuilder;
import model.ThreadInfo;

import ads.loader.ErrorReporter;
import errors.Preconditions;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import sessions.Strings;
import sessions.Config;
import sessions.Document;
import sessions.Serializers;

import components.ComponentRequest;
import components.Mapper;

import parameters.AesCmacVariants;
import parameters.HmacParameters;
import parameters.KeySizes;
import parameters.Variants;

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
import io.appmetrica.analytics.impl.a8_2;
import io.appmetrica.analytics.impl.ge;
import io.appmetrica.analytics.impl.ro;
import io.appmetrica.analytics.impl.tj;
import io.appmetrica.analytics.impl.u6_2;
import io.appmetrica.analytics.impl.v2_2;

import proto.AesCmacKeyProto;
import proto.HmacKeyProto;
import proto.KeyFormatProto;

import encoding.TextCharsets;

import failures.ParseErrors;

import hmac.HmacParametersBuilder;

import keys.Key;

import parsers.ObjectParser;

import secrets.SecretBytes;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONObject;

import checks.ErrorChecker;

import builders.KeyBuilder;

public final class ModelAdapter implements ModelConverter, ErrorChecker, ObjectParser, Mapper, FunctionWithThrowable, Qo, Dn, ge, u6_2 {
    // Selects which of the implemented operations this instance performs.
    public final int type;


    /**
     * Any int is accepted; values with no matching case fall through to each method's default
     * branch.
     */
    public ModelAdapter(int type) {
        this.type = type;
    }

    /**
     * The config is never read; this constructor always selects type 5, the branch of apply that
     * serializes a document to bytes.
     */
    public ModelAdapter(Config config) {
        type = 5;
    }


    /**
     * Always throws; the index is appended after the message with a closing period, so
     * failWithIndex(3, "Bad index ") gives "Bad index 3.".
     */
    public static void failWithIndex(int index, final String message) {
        throw new IllegalArgumentException(new StringBuilder().append(message).append(index).append('.').toString());
    }

    /**
     * Type 23 forwards to Wd.b and every other type to Wd.a.
     */
    @Override
    public Al a(J0 j0) {
        switch (type) {
            case 23:
                return Wd.b(j0);
            default:
                return Wd.a(j0);
        }
    }

    /**
     * Types 0 to 3 each read exactly one JSON object, so the reader must be positioned at its
     * start; any other type, including 4 used for thread frames, goes to
     * Serialization.readDefault. Unknown names are skipped with skipValue, so extra fields never
     * fail parsing.
     */
    @Override
    public Object readFromJson(JsonReader jsonReader) throws IOException {
        String filename = null;
        byte[] contents = null;
        switch (type) {
            case 0:
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Inside this switch, continue goes to the next loop pass and break only
                    // leaves the switch, so both lead to the next name.
                    switch (name){
                        case "filename":
                            filename = jsonReader.nextString();
                            if (filename == null) {
                                ErrorReporter.logError("Null filename");
                                return null;
                            }
                            continue;
                        case "contents":
                            String contentStr = jsonReader.nextString();
                            // The contents arrive as Base64 text without line wrapping and are
                            // stored decoded.
                            contents = Base64.decode(contentStr,Base64.NO_WRAP);
                            if (contents == null) {
                                ErrorReporter.logError("Null contents");
                                return null;
                            }
                            continue;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                // Each absent field appends its name with a leading space, so an object with
                // neither field yields "Missing required properties: filename contents".
                String missing = "";
                if (filename == null) {
                    missing += " filename";
                }
                if (contents == null) {
                    missing += " contents";
                }
                if (missing.isEmpty()) {
                    return new FileContents(filename, contents);
                } else {
                    // null is returned only if failWith comes back normally.
                    Preconditions.failWith("Missing required properties:" +missing);
                    return null;
                }
            // Reads an outer object with a nested rolloutVariant object; checks for the outer
            // fields are left to builder.build() rather than done here.
            case 1:
                ParameterBuilder builder = new ParameterBuilder();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    switch (key) {
                        case "rolloutVariant":
                            jsonReader.beginObject();
                            String rolloutId = null;
                            String variantId = null;
                            while (jsonReader.hasNext()) {
                                String key2 = jsonReader.nextName();
                                switch (key2) {
                                    case "rolloutId":
                                        rolloutId = jsonReader.nextString();
                                        if (rolloutId == null) {
                                            ErrorReporter.logError("Null rolloutId");
                                            return null;
                                        }
                                        continue;
                                    case "variantId":
                                        variantId = jsonReader.nextString();
                                        if (variantId == null) {
                                            ErrorReporter.logError("Null variantId");
                                            return null;
                                        }
                                        continue;
                                    default:
                                        jsonReader.skipValue();
                                        break;
                                }
                            }
                            jsonReader.endObject();
                            // Same collection as for file contents, applied only to the nested
                            // object's two fields.
                            String missing2 = "";
                            if (rolloutId == null) {
                                missing2 += " rolloutId";
                            }
                            if (variantId == null) {
                                missing2 += " variantId";
                            }
                            if (missing2.isEmpty()) {
                                builder.rolloutVariant = new RolloutVariant(rolloutId, variantId);
                            } else {
                                Preconditions.failWith("Missing required properties:" + missing2);
                                return null;
                            }
                            break;
                        case "templateVersion":
                            builder.templateVersion = jsonReader.nextLong();
                            // Bit 0 of setFlags records that templateVersion was present, because
                            // its default 0 could also be a real value.
                            builder.setFlags |=1;
                            break;
                        case "parameterValue":
                            String param = jsonReader.nextString();
                            if (param == null) {
                                ErrorReporter.logError("Null parameterValue");
                                return null;
                            }
                            builder.parameterValue = param;
                            break;
                        case "parameterKey":
                            String param2 = jsonReader.nextString();
                            if (param2 == null) {
                                ErrorReporter.logError("Null parameterKey");
                                return null;
                            }
                            builder.parameterKey = param2;
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }

                }
                jsonReader.endObject();
                return builder.build();
            // Reads a thread object; its frames list is read element by element with a type 4
            // adapter, which readFromJson sends to readDefault.
            case 2:
                String name2 = null;
                List frames = null;
                int importance =0;
                jsonReader.beginObject();

                // Bit 0 marks that importance was read, since 0 is also its unread default.
                byte importanceFlags =0;
                while (jsonReader.hasNext()) {
                    String key3 = jsonReader.nextName();
                    switch (key3) {
                        case "name":
                            name2 = jsonReader.nextString();
                            if (name2 == null) {
                                ErrorReporter.logError("Null name");
                                return null;
                            }
                            continue;
                        case "importance":
                            importance = jsonReader.nextInt();
                            importanceFlags |=1;
                            continue;
                        case "frames":
                            frames = Serialization.readList(jsonReader, new ModelAdapter(4));
                            if (frames == null) {
                                ErrorReporter.logError("Null frames");
                                return null;
                            }
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                String missing4 = "";
                if (name2 == null) {
                    missing4 += " name";
                }
                // For example an object with name and frames but no importance leaves the flag 0
                // and fails with "Missing required properties: importance".
                if ((importanceFlags &1) == 0) {
                    missing4 += " importance";
                }
                if (frames == null) {
                    missing4 += " frames";
                }
                if (missing4.isEmpty()) {
                    return new ThreadInfo(importance, name2, frames);
                } else {
                    Preconditions.failWith("Missing required properties:" + missing4);
                    return null;
                }
            // Reads a binary image: bit 0 of b2 marks baseAddress and bit 1 marks size, since 0 is
            // a possible value for both.
            case 3:
                String uuid = null;
                String name3 = null;
                long baseAddress = 0;
                long size = 0;
                byte b2 = 0;
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key4 = jsonReader.nextName();
                    switch (key4) {
                        case "uuid":
                            String uuid2 = jsonReader.nextString();
                            // The uuid is Base64 text; its decoded bytes become a string in
                            // Encodings.CHARSET.
                            byte[] decode = Base64.decode(uuid2, Base64.NO_WRAP);
                            uuid = new String(decode, Encodings.CHARSET);
                            continue;
                        case "size":
                            size = jsonReader.nextLong();
                            b2 |=2;
                            continue;
                        case "name":
                            name3 = jsonReader.nextString();
                            if (name3 == null) {
                                ErrorReporter.logError("Null name");
                                return null;
                            }
                            continue;
                        case "baseAddress":
                            baseAddress = jsonReader.nextLong();
                            b2 |=1;
                            continue;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                String missing5 = "";
                // uuid is not required, so the model may be built with a null uuid. With only size
                // and name read, b2 is 2 and the message is "Missing required properties:
                // baseAddress".
                if ((b2 &1) == 0) {
                    missing5 += " baseAddress";
                }
                if ((b2 &2) == 0) {
                    missing5 += " size";
                }
                if (name3 == null) {
                    missing5 += " name";
                }
                if (missing5.isEmpty()) {
                    return new BinaryImage(baseAddress, size, name3, uuid);
                } else {
                    Preconditions.failWith("Missing required properties:" + missing5);
                    return null;
                }
            default:
                return Serialization.readDefault(jsonReader);
        }
    }

    /**
     * Type 18 forwards to No.a and every other type to Oo.a.
     */
    @Override
    public JSONObject a(JSONObject jSONObject, JSONObject jSONObject2) {
        switch (type) {
            case 18:
                return No.a(jSONObject, jSONObject2);
            default:
                return Oo.a(jSONObject, jSONObject2);
        }
    }

    /**
     * Forwards to Pk.a for every type.
     */
    @Override
    public boolean a(SQLiteDatabase sQLiteDatabase) {
        return Pk.a(sQLiteDatabase);
    }

    /**
     * Forwards to v2_2.a for every type.
     */
    @Override
    public boolean a(Throwable th) {
        return v2_2.a(th);
    }

    /**
     * Casts the input to the type the branch expects, so a mismatched input throws
     * ClassCastException. Types 5 and 13 return text bytes: the document as JSON in
     * TextCharsets.DEFAULT, or the encoder's output as UTF-8. Types 16 to 27 each forward a
     * platform service object to a helper.
     */
    @Override
    public Object apply(Object input) {
        Object result = null;
        switch (type) {
            case 5:
                Document doc = (Document) input;
                String json = Serializers.json.serialize(doc);
                byte[] bytes = json.getBytes(TextCharsets.DEFAULT);
                result = bytes;
                break;
            case 13:
                Encodings timestamp = (Encodings) input;
                String str = Serialization.encoder.encode(timestamp);
                result = str.getBytes(Charset.forName("UTF-8"));
                break;
            case 16:
                result = An.b((Activity) input);
                break;
            case 17:
                result = K2.c((ActivityManager) input);
                break;
            case 19:
                result = Ol.b((SubscriptionManager) input);
                break;
            case 25:
                result = a8_2.a((UiModeManager) input);
                break;
            case 26:
                result = ro.a((UserManager) input);
                break;
            case 27:
                result = tj.a((Display) input);
                break;
            default:
                // Any type without its own case lands here and must be given a WindowManager; type
                // 27 uses a separate tj.a overload for a Display.
                result = tj.a((WindowManager) input);
                break;
        }
        return result;
    }

    /**
     * Type 7 forwards to FirebaseSessionsRegistrar.b and every other type to
     * FirebaseSessionsRegistrar.a.
     */
    @Override
    public Object buildComponent(ComponentRequest componentRequest) {
        Object result = null;
        switch (type) {
            case 7:
                result = FirebaseSessionsRegistrar.b(componentRequest);
                break;
            default:
                result = FirebaseSessionsRegistrar.a(componentRequest);
                break;
        }
        return result;
    }

    /**
     * Type 10 parses an AES-CMAC key and every other type an HMAC key. In both, a wrong type URL
     * is reported and the method returns null if reportFatal returns; proto or argument errors are
     * handed to ParseErrors.fail. A GeneralSecurityException thrown inside the try is not caught
     * by that handler, so it reaches the caller.
     */
    @Override
    public Key parseKey(ComponentRequest componentRequest) throws GeneralSecurityException {
        switch (type) {
            case 10:
                if (!((String) componentRequest.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    ErrorReporter.reportFatal("Wrong type URL in call to AesCmacParameters.parseParameters");
                } else {
                    try {
                        AesCmacKeyProto obj = AesCmacKeyProto.parseFrom((ByteString) componentRequest.value, ExtensionRegistryLite.getEmptyRegistry());
                        // Only version 0 is accepted; any other version throws before any builder
                        // is made.
                        if (obj.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // The parameter fields are reset and the variant given a default before
                        // the parsed values are set; the key size is the length of the stored key
                        // bytes.
                        KeyBuilder aesCmacParameters = new KeyBuilder(21,false);
                        aesCmacParameters.parameters = null;
                        aesCmacParameters.value = null;
                        aesCmacParameters.extra = Variants.AES_CMAC_DEFAULT;
                        aesCmacParameters.setKeySize(obj.getKeyValue().size());
                        int tagSize = obj.getParams().getTagSize();
                        // The tag size must be 10 to 16 inclusive; for example 17 fails with a
                        // message built from the size and "Invalid tag size for AesCmacParameters:
                        // ".
                        if (tagSize < 10 || 16 < tagSize) {
                            throw new GeneralSecurityException(Strings.concat(tagSize, "Invalid tag size for AesCmacParameters: "));
                        }
                        aesCmacParameters.value = tagSize;
                        // The default variant set earlier is replaced by the one derived from the
                        // request's output prefix.
                        aesCmacParameters.extra = AesCmacVariants.toVariant((KeyFormatProto) componentRequest.outputPrefix);
                        KeyBuilder keyBuilder = new KeyBuilder(20,false);
                        keyBuilder.value = null;
                        keyBuilder.extra = null;
                        // The parameters are built first, so invalid sizes fail before any key
                        // bytes are copied.
                        keyBuilder.parameters = aesCmacParameters.buildAesCmacParameters();
                        byte[] keyValue = obj.getKeyValue().toByteArray();
                        // The raw key bytes are copied into SecretBytes and wrapped in a KeyHolder
                        // before the key is built.
                        keyBuilder.value = new KeyHolder(27, SecretBytes.copyFrom(keyValue));
                        // The id requirement comes from the request and is cast to Integer, so its
                        // stored type must match.
                        keyBuilder.extra = (Integer) componentRequest.idRequirement;
                        return keyBuilder.buildAesCmacKey();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                        ParseErrors.fail("Parsing AesCmacKey failed");
                    }
                }
                break;
            default:
                if (!((String) componentRequest.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    ErrorReporter.reportFatal("Wrong type URL in call to HmacProtoSerialization.parseKey");
                } else {
                    try {
                        // Parsed with an empty extension registry, the same as the AES-CMAC
                        // branch.
                        HmacKeyProto obj2 = HmacKeyProto.parseFrom((ByteString) componentRequest.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (obj2.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        HmacParametersBuilder hmacParameters = new HmacParametersBuilder();
                        hmacParameters.keySize = null;
                        hmacParameters.tagSize = null;
                        hmacParameters.hashType = null;
                        hmacParameters.variant = Variants.HMAC_DEFAULT;
                        hmacParameters.keySize = obj2.getKeyValue().size();
                        // Unlike the AES-CMAC branch, the tag size is not range-checked here; any
                        // limits are left to build().
                        hmacParameters.tagSize = obj2.getParams().getTagSize();
                        // The proto hash and output prefix are mapped to the builder's hash type
                        // and variant, replacing the default variant set above.
                        hmacParameters.hashType = KeySizes.toHashType(obj2.getParams().getHash());
                        hmacParameters.variant = KeySizes.toVariant((KeyFormatProto) componentRequest.outputPrefix);
                        HmacParameters parameters = hmacParameters.build();
                        KeyBuilder keyBuilder = new KeyBuilder(22,false);
                        keyBuilder.value = null;
                        keyBuilder.extra = null;
                        keyBuilder.parameters = parameters;
                        byte[] keyValue = obj2.getKeyValue().toByteArray();
                        keyBuilder.value = new KeyHolder(27, SecretBytes.copyFrom(keyValue));
                        keyBuilder.extra = (Integer) componentRequest.idRequirement;
                        // Built the same way as the AES-CMAC key: key bytes copied into
                        // SecretBytes, id requirement taken from the request.
                        return keyBuilder.buildHmacKey();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                        ParseErrors.fail("Parsing HmacKey failed");
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Always throws; the two values are appended directly with no separator, so failWithValues(1,
     * 2, "Bad range ") gives "Bad range 12".
     */
    public static void failWithValues(final Object first, final Object second, final String message) {
        throw new IllegalArgumentException(new StringBuilder().append(message).append(first).append(second).toString());
    }

    /**
     * Always throws, with the given text as the message.
     */
    public static void fail(final String s) {
        throw new RuntimeException(s);
    }

}
