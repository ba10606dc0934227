// SDK-only cases and members cut from app.bundle.store.BundlePrefsStore (built at src/main/java/app/bundle/store/BundlePrefsStore.java); not compiled.
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonWriter;
import com.google.android.gms.internal.ads.r00;
import com.google.android.gms.internal.measurement.h4_2;
import session.EventLogger;
import app.session.FlagRegistry;
import app.session.PreferenceStore;
import session.SessionHolder;
import crypto.HashAlgorithm;
import crypto.KeyParameters;
import io.appmetrica.analytics.impl.np;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import app.events.Checks;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import core.CoreComponent;
import core.CoreModule;
import core.CoreScheduler;
import core.CoreSettings;
import core.CoreStorage;
import core.CoreProvider;
import persistence.PersistenceHandle;
import startup.StartupTask;
import provision.InstanceSource;
import work.WorkSource;
import holder.ProxyConfig;
import json.JsonFields;
import json.JsonWritable;
import inject.Supplier;
import app.codec.ProxyHandler;
    /**
     * The single shared instance, created lazily by getInstance under that method's class lock.
     */
    public static BundlePrefsStore instance;
    /**
     * In the preferences form, owner is the PreferenceStore and key the preference name, which
     * must not be empty. Defaults is an empty Bundle returned when nothing usable is stored. Cache
     * stays null, so the first loadBundle reads storage.
     */
    public BundlePrefsStore(PreferenceStore preferenceStore, String name) {
        this.owner = preferenceStore;
        Checks.requireNotEmpty(name);
        this.key = name;
        this.defaults = new Bundle();
    }
    /**
     * Leaves all four slots null for the caller to fill, as getInstance does.
     */
    public BundlePrefsStore() {
    }
    /**
     * Assigns the four slots in order. buildParameters, writeJson, get and createComponents each
     * cast them to different types, so the arguments must match the method used later.
     */
    public BundlePrefsStore(Object first, Object second, Object third, Object fourth) {
        this.key = first;
        this.defaults = second;
        this.cache = third;
        this.owner = fourth;
    }
    /**
     * Reads and decodes the stored value only while cache is null, then serves the cached Bundle.
     * It returns a new Bundle copied from the cache, so adding or removing keys on the result does
     * not change the cache.
     */
    public Bundle loadBundle() {
        PreferenceStore store = (PreferenceStore) owner;
        if (((Bundle) cache) == null) {
            String key = (String) this.key;
            SharedPreferences preferences = store.getPreferences();
            SessionHolder session = (SessionHolder) store.service;
            // A missing preference yields null, which skips decoding and falls through to the
            // defaults.
            String stored = preferences.getString(key, null);
            if (stored != null) {
                try {
                    Bundle bundle = new Bundle();
                    // The stored text is a JSON array of objects, each with "n" for the name, "t"
                    // for a type tag and "v" for the value as a string. Example:
                    // [{"n":"count","t":"l","v":"5"}] becomes putLong("count", 5L).
                    JSONArray entries = new JSONArray(stored);
                    int i = 0;
                    while (i < entries.length()) {
                        try {
                            JSONObject entry = entries.getJSONObject(i);
                            String name = entry.getString("n");
                            String type = entry.getString("t");
                            // Switches on the tag's hashCode, then confirms it with equals. For
                            // example, "d".hashCode() is 100, and any other string with the same
                            // hash goes to the else branch and is logged as unrecognized.
                            switch (type.hashCode()) {
                                case 100:
                                    if (type.equals("d")) {
                                        bundle.putDouble(name, Double.parseDouble(entry.getString("v")));
                                        break;
                                    } else {
                                        EventLogger logger = session.logger;
                                        SessionHolder.ensureInitialized(logger);
                                        logger.warning.logValue(type, "Unrecognized persisted bundle type. Type");
                                        break;
                                    }
                                case 108:
                                    if (type.equals("l")) {
                                        bundle.putLong(name, Long.parseLong(entry.getString("v")));
                                        break;
                                    } else {
                                        EventLogger logger = session.logger;
                                        SessionHolder.ensureInitialized(logger);
                                        logger.warning.logValue(type, "Unrecognized persisted bundle type. Type");
                                        break;
                                    }
                                case 115:
                                    if (type.equals("s")) {
                                        bundle.putString(name, entry.getString("v"));
                                        break;
                                    } else {
                                        EventLogger logger = session.logger;
                                        SessionHolder.ensureInitialized(logger);
                                        logger.warning.logValue(type, "Unrecognized persisted bundle type. Type");
                                        break;
                                    }
                                case 3352:
                                    // "ia" and "la" values are JSON array text such as "[1, 2]".
                                    // optInt and optLong give 0 for elements that are not numbers.
                                    // When FlagRegistry.ARRAY_VALUES is off, the entry is skipped
                                    // without a log.
                                    if (type.equals("ia")) {
                                        h4_2.a();
                                        if (session.config.isEnabled(null, FlagRegistry.ARRAY_VALUES)) {
                                            JSONArray values = new JSONArray(entry.getString("v"));
                                            int length = values.length();
                                            int[] ints = new int[length];
                                            for (int j = 0; j < length; j++) {
                                                ints[j] = values.optInt(j);
                                            }
                                            bundle.putIntArray(name, ints);
                                        }
                                        break;
                                    } else {
                                        EventLogger logger = session.logger;
                                        SessionHolder.ensureInitialized(logger);
                                        logger.warning.logValue(type, "Unrecognized persisted bundle type. Type");
                                        break;
                                    }
                                case 3445:
                                    if (type.equals("la")) {
                                        h4_2.a();
                                        if (session.config.isEnabled(null, FlagRegistry.ARRAY_VALUES)) {
                                            JSONArray values = new JSONArray(entry.getString("v"));
                                            int length = values.length();
                                            long[] longs = new long[length];
                                            for (int j = 0; j < length; j++) {
                                                longs[j] = values.optLong(j);
                                            }
                                            bundle.putLongArray(name, longs);
                                        }
                                        break;
                                    } else {
                                        EventLogger logger = session.logger;
                                        SessionHolder.ensureInitialized(logger);
                                        logger.warning.logValue(type, "Unrecognized persisted bundle type. Type");
                                        break;
                                    }
                                default:
                                    EventLogger logger = session.logger;
                                    SessionHolder.ensureInitialized(logger);
                                    logger.warning.logValue(type, "Unrecognized persisted bundle type. Type");
                                    break;
                            }
                        } catch (JSONException | NumberFormatException e) {
                            EventLogger logger = session.logger;
                            SessionHolder.ensureInitialized(logger);
                            logger.warning.log("Error reading value from SharedPreferences. Value dropped");
                        }
                        i++;
                    }
                    // The decoded Bundle is cached only after the outer array has parsed, even if
                    // some entries were dropped.
                    this.cache = bundle;
                } catch (JSONException e) {
                    EventLogger logger = session.logger;
                    SessionHolder.ensureInitialized(logger);
                    logger.warning.log("Error loading bundle from SharedPreferences. Values will be lost");
                }
            }
            if (((Bundle) cache) == null) {
                // Caches the defaults Bundle itself, not a copy. Callers still receive copies from
                // the return below.
                cache = (Bundle) defaults;
            }
        }
        Bundle current = (Bundle) cache;
        Checks.requireNotNull(current);
        return new Bundle(current);
    }

    /**
     * A null argument is treated as an empty Bundle, which deletes the preference. The stored form
     * is the same JSON array that loadBundle decodes.
     */
    public void saveBundle(Bundle bundle) {
        Bundle copy;
        PreferenceStore store = (PreferenceStore) owner;
        if (bundle == null) {
            copy = new Bundle();
        } else {
            copy = new Bundle(bundle);
        }
        SharedPreferences preferences = store.getPreferences();
        SessionHolder session = (SessionHolder) store.service;
        SharedPreferences.Editor editor = preferences.edit();
        // With size 0 the key is removed instead of writing "[]", so a later fresh load falls back
        // to the defaults.
        int size = copy.size();
        String key = (String) this.key;
        if (size == 0) {
            editor.remove(key);
        } else {
            JSONArray entries = new JSONArray();
            for (String name : copy.keySet()) {
                Object value = copy.get(name);
                // Entries with null values are left out of the stored array.
                if (value != null) {
                    try {
                        JSONObject entry = new JSONObject();
                        entry.put("n", name);
                        h4_2.a();
                        // With the flag on, arrays are written with Arrays.toString. For example,
                        // new int[]{1, 2} becomes "[1, 2]", which loadBundle parses back as a JSON
                        // array. With the flag off, only String, Long and Double are accepted.
                        if (session.config.isEnabled(null, FlagRegistry.ARRAY_VALUES)) {
                            if (value instanceof String) {
                                entry.put("v", value.toString());
                                entry.put("t", "s");
                            } else if (value instanceof Long) {
                                entry.put("v", value.toString());
                                entry.put("t", "l");
                            } else if (value instanceof int[]) {
                                entry.put("v", Arrays.toString((int[]) value));
                                entry.put("t", "ia");
                            } else if (value instanceof long[]) {
                                entry.put("v", Arrays.toString((long[]) value));
                                entry.put("t", "la");
                            } else if (value instanceof Double) {
                                entry.put("v", value.toString());
                                entry.put("t", "d");
                            } else {
                                EventLogger logger = session.logger;
                                SessionHolder.ensureInitialized(logger);
                                logger.warning.logValue(value.getClass(), "Cannot serialize bundle value to SharedPreferences. Type");
                                // continue skips only this value. The remaining entries are still
                                // saved.
                                continue;
                            }
                        } else {
                            // "v" is set before the type check, but an unsupported type reaches
                            // continue, so that entry is never added to the array.
                            entry.put("v", value.toString());
                            if (value instanceof String) {
                                entry.put("t", "s");
                            } else if (value instanceof Long) {
                                entry.put("t", "l");
                            } else if (value instanceof Double) {
                                entry.put("t", "d");
                            } else {
                                EventLogger logger = session.logger;
                                SessionHolder.ensureInitialized(logger);
                                logger.warning.logValue(value.getClass(), "Cannot serialize bundle value to SharedPreferences. Type");
                                continue;
                            }
                        }
                        entries.put(entry);
                    } catch (JSONException e) {
                        EventLogger logger = session.logger;
                        SessionHolder.ensureInitialized(logger);
                        logger.warning.logValue(e, "Cannot serialize bundle value to SharedPreferences");
                    }
                }
            }
            editor.putString(key, entries.toString());
        }
        // SharedPreferences.apply updates the in-memory preferences right away and writes to disk
        // in the background.
        editor.apply();
        // Caches the defensive copy, not the caller's Bundle, so later changes by the caller do
        // not reach the cache.
        cache = copy;
    }

    /**
     * In this form, key is the key size in bytes, defaults the tag size, cache the hash type and
     * owner the variant. Any unset slot calls np.g and returns null. Sizes that are set but out of
     * range throw instead.
     */
    public KeyParameters buildParameters() throws GeneralSecurityException {
        Integer keySize = (Integer) this.key;
        if (keySize == null) {
            np.g("key size is not set");
            return null;
        }
        Integer tagSize = (Integer) this.defaults;
        if (tagSize == null) {
            np.g("tag size is not set");
            return null;
        }
        HashAlgorithm hashType = (HashAlgorithm) this.cache;
        if (hashType == null) {
            np.g("hash type is not set");
            return null;
        }
        HashAlgorithm variant = (HashAlgorithm) this.owner;
        if (variant == null) {
            np.g("variant is not set");
            return null;
        }
        // Example: a key size of 15 throws InvalidAlgorithmParameterException, and 16 passes.
        if (keySize.intValue() < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", (Integer) this.key));
        }
        int tagBytes = tagSize.intValue();
        if (tagBytes < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize));
        }
        // Each upper bound matches that hash's output length in bytes. Example: SHA256 with a tag
        // of 32 passes, and 33 throws.
        if (hashType == HashAlgorithm.SHA1) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
            }
        } else if (hashType == HashAlgorithm.SHA224) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
            }
        } else if (hashType == HashAlgorithm.SHA256) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
            }
        } else if (hashType == HashAlgorithm.SHA384) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
            }
        } else {
            // Any hash value other than the five checked returns null through np.g instead of
            // throwing.
            if (hashType != HashAlgorithm.SHA512) {
                np.g("unknown hash type; must be SHA256, SHA384 or SHA512");
                return null;
            }
            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
            }
        }
        // The arguments go in the order key size, tag size, owner slot, then cache slot.
        return new KeyParameters((Integer) this.key, (Integer) this.defaults, (HashAlgorithm) this.owner, (HashAlgorithm) this.cache);
    }

    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        String uri = (String) this.key;
        String verb = (String) this.defaults;
        Map headers = (Map) this.cache;
        byte[] body = (byte[]) this.owner;
        jsonWriter.name("params").beginObject();
        jsonWriter.name("firstline");
        jsonWriter.beginObject();
        jsonWriter.name("uri");
        jsonWriter.value(uri);
        jsonWriter.name("verb");
        jsonWriter.value(verb);
        jsonWriter.endObject();
        JsonFields.writeHeaders(jsonWriter, headers);
        // A null body leaves out the "body" member. Otherwise the body is Base64-encoded with flag
        // 0, Android's default encoding.
        if (body != null) {
            jsonWriter.name("body");
            jsonWriter.value(Base64.encodeToString(body, 0));
        }
        jsonWriter.endObject();
    }
    /**
     * The static synchronized method makes concurrent first calls build only one instance. Later
     * calls return it and ignore their arguments. Each slot gets a connector built from the
     * application context, so no shorter-lived context is kept.
     */
    public static synchronized BundlePrefsStore getInstance(Context context, ProxyConfig proxyConfig) {
        if (instance == null) {
            BundlePrefsStore store = new BundlePrefsStore();
            Context applicationContext = context.getApplicationContext();
            store.key = new ConnectorA(applicationContext, proxyConfig);
            store.defaults = new ConnectorB(applicationContext, proxyConfig);
            store.cache = new ProbeCache(applicationContext, proxyConfig);
            store.owner = new ServiceConnector(applicationContext, proxyConfig);
            instance = store;
        }
        return instance;
    }
    @Override
    public Object get() {
        Executor executor = (Executor) ((InstanceSource) this.key).get();
        PersistenceHandle handle = (PersistenceHandle) ((InstanceSource) this.defaults).get();
        WorkSource workSource = (WorkSource) ((WorkSource) this.cache).get();
        PersistenceHandle guard = (PersistenceHandle) ((InstanceSource) this.owner).get();
        return new StartupTask(executor, handle, workSource, guard);
    }

    @Override
    public Object createComponents() {
        CoreStorage storage = (CoreStorage) ((CoreProvider) this.key).provide();
        ProxyHandler proxyHandler = ((r00) this.defaults).j();
        CoreSettings settings = (CoreSettings) ((CoreProvider) this.cache).provide();
        CoreScheduler scheduler = (CoreScheduler) ((CoreProvider) this.owner).provide();
        return new CoreModule(storage, proxyHandler, settings, scheduler);
    }
