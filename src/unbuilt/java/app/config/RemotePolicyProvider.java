package app.config;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.ads.t2_2;
import com.google.android.gms.internal.ads.zy1;

import app.analytics.AnalyticsTracker;
import callbacks.ResultCallback;
import app.dispatch3.ResultMapper;
import app.dispatch3.ServiceFactory;
import continuations.RefreshTask;
import lookup.ConfigValueLookup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemotePolicyProvider {
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    public static volatile String sessionId = "";

    static {
        new na.k_2(new ServiceFactory(19));
    }

    public static String getConfigValue(y7.a_2 remoteConfig, String key) {
        if (remoteConfig != null) {
            z7.g_2 manager = remoteConfig.g;
            z7.c_2 cachedConfig = manager.c.d();
            String string = null;
            String configValue;
            if (cachedConfig != null) {
                try {
                    configValue = cachedConfig.b.getString(key);
                } catch (JSONException unused) {
                    configValue = null;
                }
            } else {
                configValue = null;
            }
            e7.a_2 resolvedValue;
            if (configValue != null) {
                z7.c_2 activeConfig = manager.c.d();
                if (activeConfig != null) {
                    synchronized (manager.a) {
                        // Only a hit in manager.c notifies listeners. Each listener is dispatched
                        // on manager.b while manager.a is held, so the set cannot change during
                        // the loop.
                        for (y7.f_2 listener : (HashSet<y7.f_2>) manager.a) {
                            manager.b.execute(new b9.a_2(21, listener, key, activeConfig));
                        }
                    }
                }
                resolvedValue = new e7.a_2(configValue, 2);
            } else {
                // Second lookup in manager.d. A hit here is tagged 1 and a miss is tagged 0 with a
                // warning, and the return below turns both into "".
                z7.c_2 cachedConfig2 = manager.d.d();
                if (cachedConfig2 != null) {
                    try {
                        string = cachedConfig2.b.getString(key);
                    } catch (JSONException unused2) {
                    }
                }
                if (string != null) {
                    resolvedValue = new e7.a_2(string, 1);
                } else {
                    Log.w("FirebaseRemoteConfig",
                            "No value of type 'FirebaseRemoteConfigValue' exists for parameter key '" + key + "'.");
                    resolvedValue = new e7.a_2("", 0);
                }
            }
            int source = resolvedValue.d;
            // Only values from the activated remote config are used; defaults yield "".
            if (source == 2) {
                return source == 0 ? "" : resolvedValue.c;
            }
            return "";
        }
        return "";
    }

    public static y7.a_2 getRemoteConfig() {
        // An empty list returns null without any further call. Callers treat null as "no remote
        // config": getConfigValue returns "" and fetchRemotePolicy reports "unavailable".
        boolean isEmpty = m6.g_2.b().isEmpty();
        if (isEmpty) {
            return null;
        }

        Object runCatchingResult;
        try {
            m6.g_2 firebaseApp = m6.g_2.c();
            firebaseApp.a();
            runCatchingResult = ((y7.h_2) firebaseApp.d.a(y7.h_2.class)).a();
        } catch (Throwable e) {
            // Any Throwable, Errors included, is captured instead of thrown. It is logged below
            // and the method returns null.
            runCatchingResult = new na.h_2(e);
        }

        Throwable exception = na.i.a(runCatchingResult);
        if (exception != null) {
            Log.w("RemotePolicyProvider", "Firebase Remote Config is unavailable: " + exception.getMessage());
        }

        return (y7.a_2) (!(runCatchingResult instanceof na.h_2) ? runCatchingResult : null);
    }

    public static RemotePolicy getPolicy(Context context) {
        context.getClass();
        // The debug mock JSON is empty, so the mock branch only runs when it is filled in.
        if (kb.l_2.h0("")) {
            RemotePolicy policyFromFirebaseRemoteConfig = loadFirebasePolicy(context);
            if (policyFromFirebaseRemoteConfig == null) {
                // This literal must stay identical to the one at the end of this method and to the
                // defaults seeded in fetchRemotePolicy. None of the three is derived from the
                // others.
                policyFromFirebaseRemoteConfig = new RemotePolicy("now_service_scope", "2026-07-now-cn-v1", "2026-07-now-cn-v1",
                        oa.k_2.k0(new String[]{"RU", "MM", "AE"}), oa.w_2.c, oa.w_2.c, MarketBehavior.Allowed, "region_not_available", oa.w_2.c);
            }

            return policyFromFirebaseRemoteConfig;
        }
        Object parsedOrError;
        try {
            JSONObject jsonObject = new JSONObject("");
            RemotePolicy parsedPolicy = ConfigParser.parseServiceScope(jsonObject);
            parsedOrError = parsedPolicy;
            Log.i("RemotePolicyProvider", "Using debug remote policy mock ".concat(parsedPolicy.toLogString()));
        } catch (Throwable e) {
            parsedOrError = new na.h_2(e);
        }

        Throwable parseException = na.i.a(parsedOrError);
        if (parseException != null) {
            Log.w("RemotePolicyProvider", "Failed to parse remote policy mock JSON: " + parseException.getMessage());
        }

        RemotePolicy mockPolicy = (RemotePolicy) (parsedOrError instanceof na.h_2 ? null : parsedOrError);
        if (mockPolicy != null) {
            return mockPolicy;
        }

        RemotePolicy policyFromFirebaseRemoteConfig2 = loadFirebasePolicy(context);
        if (policyFromFirebaseRemoteConfig2 != null) {
            return policyFromFirebaseRemoteConfig2;
        }

        // Reached when the mock is unusable and loadFirebasePolicy returns null. That includes the
        // case where the remote values equal the parser's default scope.
        return new RemotePolicy("now_service_scope", "2026-07-now-cn-v1", "2026-07-now-cn-v1",
                oa.k_2.k0(new String[]{"RU", "MM", "AE"}), oa.w_2.c, oa.w_2.c, MarketBehavior.Allowed, "region_not_available", oa.w_2.c);
    }

    public static String getNonBlankValue(Context context, String key) {
        y7.a_2 remoteConfig = getRemoteConfig();
        String configValue = getConfigValue(remoteConfig, key);
        // Blank counts as absent. The context argument is not used.
        if (kb.l_2.h0(configValue)) {
            return null;
        }
        return configValue;
    }

    public static RemotePolicy loadFirebasePolicy(Context context) {
        y7.a_2 remoteConfig = getRemoteConfig();
        ConfigValueLookup valueLookup = new ConfigValueLookup(context, 26, remoteConfig);
        RemotePolicy defaultPolicy = ConfigParser.defaultServiceScope();

        // A blank value is replaced by the same literal seeded in fetchRemotePolicy and used in
        // getPolicy's fallback.
        String v_baseline = (String) valueLookup.invoke("service_scope_baseline");
        if (kb.l_2.h0(v_baseline)) v_baseline = "now_service_scope";

        String v_bver = (String) valueLookup.invoke("service_scope_baseline_version");
        if (kb.l_2.h0(v_bver)) v_bver = "2026-07-now-cn-v1";

        String v_sver = (String) valueLookup.invoke("service_scope_policy_version");
        if (kb.l_2.h0(v_sver)) {
            // A blank service_scope_policy_version falls back to the policy_version key, and only
            // then to the literal.
            v_sver = (String) valueLookup.invoke("policy_version");
        }
        if (kb.l_2.h0(v_sver)) v_sver = "2026-07-now-cn-v1";

        String v_launch = (String) valueLookup.invoke("service_scope_launch_markets");
        Set launchMarkets = ConfigParser.parseMarketList(v_launch, defaultPolicy.launchMarkets);

        String v_extra_block = (String) valueLookup.invoke("service_scope_extra_blocked_markets");
        Set extraBlocked = ConfigParser.parseMarketList(v_extra_block, oa.w_2.c);

        String v_extra_unsupp = (String) valueLookup.invoke("service_scope_extra_unsupported_markets");
        Set extraUnsupported = ConfigParser.parseMarketList(v_extra_unsupp, oa.w_2.c);

        String v_unknown = (String) valueLookup.invoke("service_scope_unknown_market_behavior");
        // Blank means "allowed" before RemoteConfigManager.findConnectionMode maps it.
        if (kb.l_2.h0(v_unknown)) v_unknown = "allowed";
        MarketBehavior unknownBehavior = RemoteConfigManager.findConnectionMode(v_unknown);

        String v_reason_key = (String) valueLookup.invoke("service_scope_blocked_reason_key");
        if (kb.l_2.h0(v_reason_key)) v_reason_key = "region_not_available";

        String v_wl = (String) valueLookup.invoke("device_whitelist");
        Set wl = ConfigParser.parseMarketSet(v_wl);

        RemotePolicy loadedPolicy = new RemotePolicy(
            v_baseline, v_bver, v_sver, launchMarkets, extraBlocked,
            extraUnsupported, unknownBehavior, v_reason_key, wl
        );

        Log.i("RemotePolicyProvider", "Loaded Firebase/default remote policy ".concat(loadedPolicy.toLogString()));
        // A result equal to ConfigParser.defaultServiceScope() becomes null, so getPolicy handles
        // "only defaults came back" the same way as "remote config unavailable" and uses its own
        // hard-coded policy.
        boolean isDefault = loadedPolicy.equals(ConfigParser.defaultServiceScope());
        if (isDefault) {
            return null;
        }

        return loadedPolicy;
    }

    public static Set getPingResultTestMode(Context context, String key) {
        context.getClass();
        key.getClass();
        y7.a_2 remoteConfig = getRemoteConfig();
        // The key argument selects an entry inside the ping_result_test_mode JSON. It is not the
        // remote config key.
        String value = getValueWithDefault(context, remoteConfig, "ping_result_test_mode");

        boolean isEmpty = kb.l_2.h0(value);
        Set set = null;

        Object parsedResult = null;
        if (!isEmpty) {
            try {
                JSONObject mockObj = new JSONObject(value);
                Locale locale = Locale.ROOT;
                // Upper- then lower-casing with Locale.ROOT yields a lowercase key without
                // locale-specific rules such as the Turkish dotted i. For example, "Us" becomes
                // "us".
                String upper = key.toUpperCase(locale);

                upper.getClass();
                String normKey = upper.toLowerCase(locale);
                normKey.getClass();

                JSONArray specific = mockObj.has(normKey)? mockObj.getJSONArray(normKey) : null;
                JSONArray def = mockObj.has("def")? mockObj.getJSONArray("def") : null;
                // An entry for the key wins over "def". For example, {"us":[200,404],"def":[500]}
                // gives 200 and 404 for "US" and gives 500 for "de". With neither entry the method
                // returns null.
                JSONArray selected = specific != null? specific : def;

                if (selected != null) {
                    pa.i collPool = new pa.i();
                    int len = selected.length();
                    int loopIter = 0;
                    while (loopIter < len) {
                        // optInt turns non-numeric elements into 0 instead of failing. An entry
                        // that is present but not an array makes getJSONArray throw, which is
                        // logged and yields null.
                        collPool.add(selected.optInt(loopIter));
                        loopIter++;
                    }
                    parsedResult = q4.a_2.a(collPool);
                }
            } catch (Throwable e) {
                parsedResult = new na.h_2(e);
            }
        }

        Throwable exception = na.i.a(parsedResult);
        if (exception != null) {
            Log.w("RemotePolicyProvider", "Failed to parse ping_result_test_mode: " + exception.getMessage());
        }

        if (!(parsedResult instanceof na.h_2)) {
            set = (Set) parsedResult;
        }
        return set;
    }

    public static ServerKey getSystemConfig(Context context) {
        Object parsed;
        context.getClass();
        y7.a_2 remoteConfig = getRemoteConfig();
        String value = getValueWithDefault(context, remoteConfig, "config_sys");
        ServerKey defaultSettings = ConfigParser.defaultClientSettings();

        // Blank and unparsable config_sys both yield ConfigParser.defaultClientSettings(). Only
        // the parse failure is logged.
        if (kb.l_2.h0(value)) {
            return defaultSettings;
        }

        try {
            parsed = ConfigParser.parseClientSettings(new JSONObject(value));
        } catch (Throwable e) {
            parsed = new na.h_2(e);
        }

        Throwable exception = na.i.a(parsed);
        if (exception != null) {
            String message = exception.getMessage();
            StringBuilder stringBuilder = new StringBuilder("Failed to parse config_sys: ");
            stringBuilder.append(message);
            Log.w("RemotePolicyProvider", stringBuilder.toString());
        }

        if (parsed instanceof na.h_2) {
            return defaultSettings;
        }

        return (ServerKey) parsed;
    }

    public static void fetchRemotePolicy(Context context, bb.a_2 onComplete) {
        oa.w_2 emptySet = oa.w_2.c;
        // A fresh id is made per fetch and stored in the static field before the early return, so
        // the analytics call and the result callbacks for this fetch share it.
        String sessionId = UUID.randomUUID().toString();
        sessionId.getClass();
        RemotePolicyProvider.sessionId = sessionId;

        y7.a_2 remoteConfig = getRemoteConfig();
        if (remoteConfig == null) {
            AnalyticsTracker.INSTANCE.logRemoteConfigFetch("unavailable", sessionId, false);
            // Without remote config, onComplete runs right away. Otherwise it is handed to the
            // task chain at the end.
            onComplete.invoke();
            return;
        }

        RegionSignals telephony = ConfigParser.readTelephonyRegion(context);

        pa.f_2 collStore = new pa.f_2();
        // Region signals are sent only when not blank, upper-cased. Build type and staging flag
        // are always sent with fixed values.
        ConfigParser.putUpperIfNotBlank(collStore, "network_country_iso", telephony.networkCountryIso);
        ConfigParser.putUpperIfNotBlank(collStore, "sim_country_iso", telephony.simCountryIso);
        ConfigParser.putUpperIfNotBlank(collStore, "locale_country", telephony.localeCountry);
        ConfigParser.putUpperIfNotBlank(collStore, "timezone_country_iso", TimezoneCountries.countryForTimezone(telephony.timezoneRegion));
        ConfigParser.putUpperIfNotBlank(collStore, "debug_region_override", telephony.debugOverrideCountryIso);
        collStore.put("app_build_type", "release");
        collStore.put("is_staging", "false");

        pa.f_2 builtParams = collStore.b();
        b2.f_2 signalsBuilder = new b2.f_2(0);
        signalsBuilder.a = new HashMap<>();

        // The entries are copied into a plain HashMap that fetchSettings carries into RefreshTask.
        Iterator eIter = builtParams.entrySet().iterator();
        while (eIter.hasNext()) {
            Map.Entry loopEntry = (Map.Entry) eIter.next();
            String loopKey = (String) loopEntry.getKey();
            String loopValue = (String) loopEntry.getValue();
            signalsBuilder.a.put(loopKey, loopValue);
        }

        j1.h_2 fetchSettings = new j1.h_2();
        fetchSettings.a = signalsBuilder.a;

        t2_2 s0Wrapper = new t2_2();
        s0Wrapper.c = 3600L;
        t2_2 s1Wrapper = new t2_2();
        s1Wrapper.c = s0Wrapper.c;

        Executor executor = remoteConfig.b;
        jb.n_2.d(new d9.a_2(remoteConfig, 2, s1Wrapper), executor);

        Set targets = oa.k_2.k0(new String[]{"RU", "MM", "AE"});
        na.g_2 defBaseline = new na.g_2("service_scope_baseline", "now_service_scope");
        na.g_2 defBaselineVer = new na.g_2("service_scope_baseline_version", "2026-07-now-cn-v1");
        na.g_2 defPolicyVer = new na.g_2("service_scope_policy_version", "2026-07-now-cn-v1");
        na.g_2 defLaunchMarkets = new na.g_2("service_scope_launch_markets", oa.l_2.A0(targets, ",", null, null, null, 62));
        na.g_2 defExtraBlocked = new na.g_2("service_scope_extra_blocked_markets", oa.l_2.A0(emptySet, ",", null, null, null, 62));
        na.g_2 defExtraUnsupp = new na.g_2("service_scope_extra_unsupported_markets", oa.l_2.A0(emptySet, ",", null, null, null, 62));
        na.g_2 defUnknownBehavior = new na.g_2("service_scope_unknown_market_behavior", "allowed");
        na.g_2 defReasonKey = new na.g_2("service_scope_blocked_reason_key", "region_not_available");
        na.g_2 defWhitelist = new na.g_2("device_whitelist", oa.l_2.A0(emptySet, ",", null, null, null, 62));

        // These nine defaults are merged with the packaged defaults from
        // RemoteConfigManager.tertiary. Their values must match loadFirebasePolicy's blank
        // fallbacks and getPolicy's hard-coded policy.
        na.g_2[] baselines = new na.g_2[9];
        baselines[0] = defBaseline;
        baselines[1] = defBaselineVer;
        baselines[2] = defPolicyVer;
        baselines[3] = defLaunchMarkets;
        baselines[4] = defExtraBlocked;
        baselines[5] = defExtraUnsupp;
        baselines[6] = defUnknownBehavior;
        baselines[7] = defReasonKey;
        baselines[8] = defWhitelist;

        Map joinedMap = oa.z_2.G(oa.z_2.D(baselines), RemoteConfigManager.tertiary.loadPackagedDefaults(context));

        HashMap mutableResult = new HashMap<>();
        Iterator entryIter = joinedMap.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry se = (Map.Entry) entryIter.next();
            Object hv = se.getValue();
            // Byte-array values are decoded with the platform default charset. Everything else
            // goes through toString, so a null value would throw here.
            if (hv instanceof byte[]) {
                mutableResult.put((String) se.getKey(), new String((byte[]) hv));
            } else {
                mutableResult.put((String) se.getKey(), hv.toString());
            }
        }

        h5.p_2 initialTask;
        try {
            zy1 snapBuilder = z7.c_2.d();
            JSONObject db = new JSONObject(mutableResult);
            snapBuilder.b = db;
            z7.c_2 packed = snapBuilder.a();

            initialTask = remoteConfig.e.e(packed).k(u6.h_2.INSTANCE, new y5.h_2(5));
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            initialTask = jb.n_2.E(null);
        }

        RefreshTask refreshTask = new RefreshTask(remoteConfig, 26, fetchSettings);
        e5.g2_2 uiRunner = h5.i.a;
        // Order matters: defaults are written first, then RefreshTask runs, then
        // ConfigFallbackHandler, all chained on uiRunner.
        h5.p_2 chainedTask = initialTask.f(uiRunner, refreshTask)
                               .f(uiRunner, new ConfigFallbackHandler(remoteConfig, 0));

        ResultMapper resultMapper = new ResultMapper(20, sessionId);
        chainedTask.d(uiRunner, new ResultCallback(25, resultMapper));
        chainedTask.c(uiRunner, new ResultCallback(26, sessionId));
        chainedTask.l(new ResultCallback(27, onComplete));
    }

    public static String getDefaultValue(Context context, String key) {
        String defaultValue = (String) RemoteConfigManager.tertiary.loadPackagedDefaults(context).get(key);
        // A key missing from the packaged defaults yields "".
        return defaultValue == null ? "" : defaultValue;
    }

    public static String getValueWithDefault(Context context, y7.a_2 remoteConfig, String key) {
        String configValue = getConfigValue(remoteConfig, key);
        // getConfigValue returns "" for anything not found in manager.c, so blank values fall
        // through to the packaged defaults.
        if (kb.l_2.h0(configValue)) {
            return getDefaultValue(context, key);
        }
        return configValue;
    }
}
