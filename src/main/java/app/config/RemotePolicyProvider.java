/*
 * Reads a service-scope policy, a system settings block and a per-key list of test-mode integers
 * from Firebase Remote Config, falling back to packaged defaults and built-in constants.
 * fetchRemotePolicy sets up each fetch: it stores a new session id, sends region custom signals,
 * sets the fetch interval and defaults, then fetches and activates. Remote values reach the reader
 * methods only after that activation, because getConfigValue accepts only remote-sourced values.
 * Every reader goes through getRemoteConfig, which yields null when Firebase is not initialized;
 * getConfigValue turns that null into "". Parse failures are logged and replaced by defaults or
 * null instead of being thrown.
 */
package app.config;

import kotlin.jvm.functions.Function0;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.util.Log;

import ads.loader.SwitchCallback;
import app.analytics.AnalyticsTracker;
import app.dispatch3.ServiceFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.CustomSignals;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemotePolicyProvider {
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    /**
     * Holds the UUID of the latest fetchRemotePolicy call, or "" before the first call. It is
     * volatile so that other threads see each new id.
     */
    public static volatile String sessionId = "";

    static {
        LazyKt.lazy(new ServiceFactory(19));
    }

    /**
     * A null remoteConfig gives "", so callers can treat an unavailable Firebase like a missing
     * key.
     */
    public static String getConfigValue(FirebaseRemoteConfig remoteConfig, String key) {
        if (remoteConfig == null) {
            return "";
        }
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        // Only values from the activated remote config are used; defaults yield "".
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return value.asString();
        }
        return "";
    }

    /**
     * Checks for an initialized FirebaseApp first. That case gives null without calling
     * getInstance.
     */
    public static FirebaseRemoteConfig getRemoteConfig(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            return null;
        }
        try {
            return FirebaseRemoteConfig.getInstance();
        } catch (Throwable e) {
            // Any Throwable, Errors included, is logged instead of thrown, and the method returns
            // null.
            Log.w("RemotePolicyProvider", "Firebase Remote Config is unavailable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns a non-null policy by trying three sources in turn: the debug mock JSON, then
     * loadFirebasePolicy, then a hard-coded policy built from the same constants that
     * fetchRemotePolicy registers as defaults.
     */
    public static RemotePolicy getPolicy(Context context) {
        context.getClass();
        // The debug mock JSON is empty, so the mock branch only runs when it is filled in.
        if (StringsKt.isBlank("")) {
            RemotePolicy policyFromFirebaseRemoteConfig = loadFirebasePolicy(context);
            // loadFirebasePolicy returns null both when Firebase data is missing and when the
            // loaded policy equals ConfigParser.defaultServiceScope(). In both cases the constant
            // policy below is used.
            if (policyFromFirebaseRemoteConfig == null) {
                policyFromFirebaseRemoteConfig = new RemotePolicy("now_service_scope", "2026-07-now-cn-v1", "2026-07-now-cn-v1",
                        SetsKt.setOf(new String[]{"RU", "MM", "AE"}), SetsKt.emptySet(), SetsKt.emptySet(), MarketBehavior.Allowed, "region_not_available", SetsKt.emptySet());
            }

            return policyFromFirebaseRemoteConfig;
        }
        Object parsedOrError;
        try {
            JSONObject jsonObject = new JSONObject("");
            RemotePolicy parsedPolicy = ConfigParser.parseServiceScope(jsonObject);
            parsedOrError = parsedPolicy;
            Log.i("RemotePolicyProvider", "Using debug remote policy mock ".concat(parsedPolicy.summary()));
        } catch (Throwable e) {
            // The failure is wrapped in a Kotlin Result.Failure so that the checks below can tell
            // a parse error apart from a parsed policy.
            parsedOrError = ResultKt.createFailure(e);
        }

        Throwable parseException = (parsedOrError instanceof Result.Failure ? ((Result.Failure) parsedOrError).exception : null);
        if (parseException != null) {
            Log.w("RemotePolicyProvider", "Failed to parse remote policy mock JSON: " + parseException.getMessage());
        }

        RemotePolicy mockPolicy = (RemotePolicy) (parsedOrError instanceof Result.Failure ? null : parsedOrError);
        if (mockPolicy != null) {
            return mockPolicy;
        }

        RemotePolicy policyFromFirebaseRemoteConfig2 = loadFirebasePolicy(context);
        if (policyFromFirebaseRemoteConfig2 != null) {
            return policyFromFirebaseRemoteConfig2;
        }

        return new RemotePolicy("now_service_scope", "2026-07-now-cn-v1", "2026-07-now-cn-v1",
                SetsKt.setOf(new String[]{"RU", "MM", "AE"}), SetsKt.emptySet(), SetsKt.emptySet(), MarketBehavior.Allowed, "region_not_available", SetsKt.emptySet());
    }

    /**
     * Unlike getValueWithDefault, this does not consult packaged defaults. A blank remote value, a
     * missing remote value or an unavailable Firebase all give null.
     */
    public static String getNonBlankValue(Context context, String key) {
        FirebaseRemoteConfig remoteConfig = getRemoteConfig(context);
        String configValue = getConfigValue(remoteConfig, key);
        // Blank counts as absent.
        if (StringsKt.isBlank(configValue)) {
            return null;
        }
        return configValue;
    }

    /**
     * Builds a RemotePolicy from nine keys, each read through valueLookup. Blank string keys fall
     * back to the constants that fetchRemotePolicy also registers as defaults. It returns null
     * when the result equals ConfigParser.defaultServiceScope(), so getPolicy can apply its own
     * fallback.
     */
    public static RemotePolicy loadFirebasePolicy(Context context) {
        FirebaseRemoteConfig remoteConfig = getRemoteConfig(context);
        SwitchCallback valueLookup = new SwitchCallback(context, 27, remoteConfig);
        RemotePolicy defaultPolicy = ConfigParser.defaultServiceScope();

        String v_baseline = (String) valueLookup.invoke("service_scope_baseline");
        if (StringsKt.isBlank(v_baseline)) v_baseline = "now_service_scope";

        String v_bver = (String) valueLookup.invoke("service_scope_baseline_version");
        if (StringsKt.isBlank(v_bver)) v_bver = "2026-07-now-cn-v1";

        String v_sver = (String) valueLookup.invoke("service_scope_policy_version");
        if (StringsKt.isBlank(v_sver)) {
            // Policy version fallback chain: service_scope_policy_version, then the generic
            // policy_version, then the constant below.
            v_sver = (String) valueLookup.invoke("policy_version");
        }
        if (StringsKt.isBlank(v_sver)) v_sver = "2026-07-now-cn-v1";

        String v_launch = (String) valueLookup.invoke("service_scope_launch_markets");
        // defaultPolicy.launchMarkets is passed as the second argument, whereas the two
        // extra-market lists below get an empty set.
        Set launchMarkets = ConfigParser.parseMarketList(v_launch, defaultPolicy.launchMarkets);

        String v_extra_block = (String) valueLookup.invoke("service_scope_extra_blocked_markets");
        Set extraBlocked = ConfigParser.parseMarketList(v_extra_block, SetsKt.emptySet());

        String v_extra_unsupp = (String) valueLookup.invoke("service_scope_extra_unsupported_markets");
        Set extraUnsupported = ConfigParser.parseMarketList(v_extra_unsupp, SetsKt.emptySet());

        String v_unknown = (String) valueLookup.invoke("service_scope_unknown_market_behavior");
        // Blank means "allowed" before RemoteConfigManager.accessLevelOf maps it.
        if (StringsKt.isBlank(v_unknown)) v_unknown = "allowed";
        MarketBehavior unknownBehavior = RemoteConfigManager.accessLevelOf(v_unknown);

        String v_reason_key = (String) valueLookup.invoke("service_scope_blocked_reason_key");
        if (StringsKt.isBlank(v_reason_key)) v_reason_key = "region_not_available";

        String v_wl = (String) valueLookup.invoke("device_whitelist");
        Set wl = ConfigParser.parseMarketSet(v_wl);

        RemotePolicy loadedPolicy = new RemotePolicy(
            v_baseline, v_bver, v_sver, launchMarkets, extraBlocked,
            extraUnsupported, unknownBehavior, v_reason_key, wl
        );

        Log.i("RemotePolicyProvider", "Loaded Firebase/default remote policy ".concat(loadedPolicy.summary()));
        // The comparison uses RemotePolicy.equals against a newly built default, so a remote
        // config that merely repeats the defaults is treated like no remote config.
        boolean isDefault = loadedPolicy.equals(ConfigParser.defaultServiceScope());
        if (isDefault) {
            return null;
        }

        return loadedPolicy;
    }

    /**
     * Looks up a JSON object stored under ping_result_test_mode and returns the integers listed
     * for key, or for "def" when key has no entry. It returns null when the value is blank, when
     * neither entry exists, or when parsing fails.
     */
    public static Set getPingResultTestMode(Context context, String key) {
        context.getClass();
        key.getClass();
        FirebaseRemoteConfig remoteConfig = getRemoteConfig(context);
        String value = getValueWithDefault(context, remoteConfig, "ping_result_test_mode");

        boolean isEmpty = StringsKt.isBlank(value);
        Set set = null;

        Object parsedResult = null;
        if (!isEmpty) {
            try {
                JSONObject mockObj = new JSONObject(value);
                Locale locale = Locale.ROOT;
                String upper = key.toUpperCase(locale);

                upper.getClass();
                // The key is upper-cased and then lower-cased with Locale.ROOT, so lookups are
                // case-insensitive against lower-case JSON keys. For example, key "US" reads entry
                // "us".
                String normKey = upper.toLowerCase(locale);
                normKey.getClass();

                // getJSONArray throws when the entry exists but is not an array. The catch below
                // turns that into a logged failure and a null result.
                JSONArray specific = mockObj.has(normKey)? mockObj.getJSONArray(normKey) : null;
                JSONArray def = mockObj.has("def")? mockObj.getJSONArray("def") : null;
                JSONArray selected = specific != null? specific : def;

                if (selected != null) {
                    // LinkedHashSet keeps array order and drops duplicates. optInt gives 0 for
                    // non-numeric items, so {"us":[3,3,"x"]} with key "us" yields {3, 0}.
                    Set collPool = new LinkedHashSet();
                    int len = selected.length();
                    int loopIter = 0;
                    while (loopIter < len) {
                        collPool.add(selected.optInt(loopIter));
                        loopIter++;
                    }
                    parsedResult = collPool;
                }
            } catch (Throwable e) {
                parsedResult = ResultKt.createFailure(e);
            }
        }

        Throwable exception = (parsedResult instanceof Result.Failure ? ((Result.Failure) parsedResult).exception : null);
        if (exception != null) {
            Log.w("RemotePolicyProvider", "Failed to parse ping_result_test_mode: " + exception.getMessage());
        }

        if (!(parsedResult instanceof Result.Failure)) {
            set = (Set) parsedResult;
        }
        return set;
    }

    /**
     * Returns ConfigParser.defaultClientSettings() when config_sys is blank or cannot be parsed,
     * so the caller always gets a settings object.
     */
    public static RemoteSystemConfig getSystemConfig(Context context) {
        Object parsed;
        context.getClass();
        FirebaseRemoteConfig remoteConfig = getRemoteConfig(context);
        String value = getValueWithDefault(context, remoteConfig, "config_sys");
        RemoteSystemConfig defaultSettings = ConfigParser.defaultClientSettings();

        if (StringsKt.isBlank(value)) {
            return defaultSettings;
        }

        try {
            parsed = ConfigParser.parseClientSettings(new JSONObject(value));
        } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
        }

        Throwable exception = (parsed instanceof Result.Failure ? ((Result.Failure) parsed).exception : null);
        if (exception != null) {
            String message = exception.getMessage();
            StringBuilder stringBuilder = new StringBuilder("Failed to parse config_sys: ");
            stringBuilder.append(message);
            Log.w("RemotePolicyProvider", stringBuilder.toString());
        }

        if (parsed instanceof Result.Failure) {
            return defaultSettings;
        }

        return (RemoteSystemConfig) parsed;
    }

    /**
     * onComplete runs exactly once on each path: directly when Remote Config is unavailable,
     * otherwise from the completion listener after either success or failure.
     */
    public static void fetchRemotePolicy(Context context, Function0 onComplete) {
        Set emptySet = SetsKt.emptySet();
        // A fresh id per call ties the analytics events of this fetch together. The static field
        // is overwritten, so a later call replaces the id that readers see.
        String sessionId = UUID.randomUUID().toString();
        RemotePolicyProvider.sessionId = sessionId;

        FirebaseRemoteConfig remoteConfig = getRemoteConfig(context);
        if (remoteConfig == null) {
            AnalyticsTracker.INSTANCE.logRemoteConfigFetch("unavailable", sessionId, false);
            onComplete.invoke();
            return;
        }

        RegionSignals telephony = ConfigParser.readTelephonyRegion(context);

        // LinkedHashMap keeps insertion order for the signals. Blank region values are passed to
        // putUpperIfNotBlank rather than put directly.
        Map<String, String> collStore = new LinkedHashMap<>();
        ConfigParser.putUpperIfNotBlank(collStore, "network_country_iso", telephony.networkCountryIso);
        ConfigParser.putUpperIfNotBlank(collStore, "sim_country_iso", telephony.simCountryIso);
        ConfigParser.putUpperIfNotBlank(collStore, "locale_country", telephony.localeCountry);
        ConfigParser.putUpperIfNotBlank(collStore, "timezone_country_iso", RegionResolver.countryForZone(telephony.timezoneRegion));
        ConfigParser.putUpperIfNotBlank(collStore, "debug_region_override", telephony.debugOverrideCountryIso);
        collStore.put("app_build_type", "release");
        collStore.put("is_staging", "false");

        CustomSignals.Builder signalsBuilder = new CustomSignals.Builder();
        for (Map.Entry<String, String> entry : collStore.entrySet()) {
            signalsBuilder.put(entry.getKey(), entry.getValue());
        }
        // With a 3600-second minimum interval, a fetch within an hour of the previous successful
        // fetch is served from Firebase's cache instead of the network.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L).build());
        remoteConfig.setCustomSignals(signalsBuilder.build());

        Set targets = SetsKt.setOf(new String[]{"RU", "MM", "AE"});
        // These nine defaults are merged with the packaged defaults from
        // RemoteConfigManager. Their values must match loadFirebasePolicy's blank
        // fallbacks and getPolicy's hard-coded policy.
        Map joinedMap = MapsKt.plus(MapsKt.mapOf(new Pair[]{
                new Pair("service_scope_baseline", "now_service_scope"),
                new Pair("service_scope_baseline_version", "2026-07-now-cn-v1"),
                new Pair("service_scope_policy_version", "2026-07-now-cn-v1"),
                new Pair("service_scope_launch_markets", String.join(",", (Iterable<String>) targets)),
                new Pair("service_scope_extra_blocked_markets", String.join(",", (Iterable<String>) emptySet)),
                new Pair("service_scope_extra_unsupported_markets", String.join(",", (Iterable<String>) emptySet)),
                new Pair("service_scope_unknown_market_behavior", "allowed"),
                new Pair("service_scope_blocked_reason_key", "region_not_available"),
                new Pair("device_whitelist", String.join(",", (Iterable<String>) emptySet))
        }), RemoteConfigManager.INSTANCE.loadPackagedDefaults(context));

        // Remote Config defaults here are stored as strings. Byte arrays are decoded with the
        // platform default charset, and other values use toString().
        HashMap<String, Object> mutableResult = new HashMap<>();
        for (Object item : joinedMap.entrySet()) {
            Map.Entry se = (Map.Entry) item;
            Object hv = se.getValue();
            if (hv instanceof byte[]) {
                mutableResult.put((String) se.getKey(), new String((byte[]) hv));
            } else {
                mutableResult.put((String) se.getKey(), hv.toString());
            }
        }

        // Order matters: defaults are written first, then the fetch runs and activates; the
        // outcome is logged and onComplete runs either way.
        remoteConfig.setDefaultsAsync(mutableResult);
        // The success and failure listeners only log to analytics. Activation itself is done by
        // fetchAndActivate before these listeners run.
        remoteConfig.fetchAndActivate()
                .addOnSuccessListener(activated -> AnalyticsTracker.INSTANCE.logRemoteConfigFetch("firebase_remote", sessionId, true))
                .addOnFailureListener(error -> {
                    Log.w("RemotePolicyProvider", "Remote Config fetch failed: " + error.getMessage());
                    AnalyticsTracker.INSTANCE.logRemoteConfigFetch("firebase_remote", sessionId, false);
                })
                .addOnCompleteListener(task -> onComplete.invoke());
    }

    /**
     * A key missing from the packaged defaults gives "", never null.
     */
    public static String getDefaultValue(Context context, String key) {
        String defaultValue = (String) RemoteConfigManager.INSTANCE.loadPackagedDefaults(context).get(key);
        return defaultValue == null ? "" : defaultValue;
    }

    /**
     * Returns the remote value when it is non-blank, otherwise the packaged default, otherwise "".
     * For example, a config_sys key with no remote value returns the packaged config_sys string.
     */
    public static String getValueWithDefault(Context context, FirebaseRemoteConfig remoteConfig, String key) {
        String configValue = getConfigValue(remoteConfig, key);
        if (StringsKt.isBlank(configValue)) {
            return getDefaultValue(context, key);
        }
        return configValue;
    }
}
