/*
 * Reads a service-scope policy, ping result codes and a system config from Firebase Remote Config,
 * falling back to local defaults and literal values, and starts refreshes of that config. Every
 * reader goes through getRemoteConfig and getStringValue, which yields a string only for keys
 * found in the activated config; getValueOrDefault adds a second fallback to ConfigDefaults.
 * refreshRemoteConfig stores a new sessionId, sends device-region custom signals, pushes the
 * policy defaults and chains a fetch whose last step invokes the caller's callback.
 */
package app.config2;

import android.content.Context;
import android.util.Log;

import ads.loader.ConstantSupplier;
import ads.loader.ResultCallback;
import ads.loader.SwitchCallback;

import app.analytics.AnalyticsTracker;
import app.dispatch2.DispatchRunnable;

import com.google.android.gms.internal.ads.az1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract but holds only static members, so it is used through the class name and never
 * instantiated.
 */
public abstract class RemotePolicyProvider {
    private static final String TAG = "RemotePolicyProvider";
    private static final String MISSING_VALUE = "";

    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();

    /**
     * Replaced with a fresh random UUID at the start of every refreshRemoteConfig call and stays
     * "" until the first one; volatile so threads reading it see the latest id.
     */
    public static volatile String sessionId = "";

    static {
        new la.k_2(new ConstantSupplier(20));
    }

    /**
     * Returns the value only when it comes from the activated remote config; otherwise "".
     */
    public static String getStringValue(y7.a_2 config, String key) {
        if (config != null) {
            // The lookup first tries handler.c and only on a miss tries handler.d; listener
            // dispatch and the final source tag both depend on which one matched.
            z7.g_2 handler = config.g;
            z7.c_2 activeConfigs = handler.c.d();
            String defaultValue = null;
            String activeValue;
            if (activeConfigs != null) {
                try {
                    // A missing key makes getString throw, so a JSONException here just means "not
                    // activated" and moves on to the defaults lookup.
                    activeValue = activeConfigs.b.getString(key);
                } catch (JSONException exception) {
                    activeValue = null;
                }
            } else {
                activeValue = null;
            }
            e7.a_2 value;
            if (activeValue != null) {
                z7.c_2 activated = handler.c.d();
                if (activated != null) {
                    // On an activated hit, each listener in handler.a gets a DispatchRunnable on
                    // handler.b while the set is locked, so listeners are queued before the value
                    // is returned.
                    synchronized (handler.a) {
                        for (y7.f_2 listener : (HashSet<y7.f_2>) handler.a) {
                            handler.b.execute(new DispatchRunnable(18, listener, key, activated));
                        }
                    }
                }
                value = new e7.a_2(activeValue, 2);
            } else {
                z7.c_2 defaults = handler.d.d();
                if (defaults != null) {
                    try {
                        defaultValue = defaults.b.getString(key);
                    } catch (JSONException exception) {
                    }
                }
                if (defaultValue != null) {
                    value = new e7.a_2(defaultValue, 1);
                } else {
                    Log.w("FirebaseRemoteConfig",
                            "No value of type 'FirebaseRemoteConfigValue' exists for parameter key '" + key + "'.");
                    // Source tags are 2 for an activated value, 1 for a default and 0 for missing;
                    // for example, a key present only in the defaults container is tagged 1 and
                    // still comes back as "".
                    value = new e7.a_2("", 0);
                }
            }
            int source = value.d;
            if (source == 2) {
                return source == 0 ? "" : value.c;
            }
            return "";
        }
        return "";
    }

    public static y7.a_2 getRemoteConfig() {
        // When m6.g_2.b() is empty the lookup is skipped and null returned, so callers must handle
        // a null config.
        if (m6.g_2.b().isEmpty()) {
            return null;
        }
        Object results;
        try {
            m6.g_2 app = m6.g_2.c();
            app.a();
            results = ((y7.h_2) app.d.a(y7.h_2.class)).a();
        } catch (Throwable exception) {
            // Any failure while resolving the instance is caught and wrapped in la.h_2; a result
            // of that type is logged and turned into null below rather than thrown.
            results = new la.h_2(exception);
        }
        Throwable exception = la.i.a(results);
        if (exception != null)
            Log.w(TAG, "Firebase Remote Config is unavailable: " + exception.getMessage());
        return (y7.a_2) (results instanceof la.h_2 ? null : results);
    }

    public static RemotePolicy loadFirebasePolicy(Context context) {
        y7.a_2 config = getRemoteConfig();

        // Every remote key below is read through this SwitchCallback; when ib.l_2.q0 reports true
        // for a read value, the literal written beside it is used instead.
        SwitchCallback key = new SwitchCallback(context, 27, config);
        RemotePolicy defaults = PolicyFactory.defaultRemotePolicy();
        CharSequence baselineValue = (CharSequence) key.invoke("service_scope_baseline");
        String baselineId = (String) (ib.l_2.q0(baselineValue) ? "now_service_scope" : baselineValue);

        CharSequence baselineVersionValue = (CharSequence) key.invoke("service_scope_baseline_version");
        String versionBaselineId = (String) (ib.l_2.q0(baselineVersionValue) ? "2026-07-now-cn-v1" : baselineVersionValue);

        CharSequence scopePolicyVersion = (CharSequence) key.invoke("service_scope_policy_version");
        // The policy version has three levels: service_scope_policy_version, then policy_version,
        // then the literal.
        CharSequence policyVersionValue = (CharSequence) (ib.l_2.q0(scopePolicyVersion)
                ? (String) key.invoke("policy_version")
                : scopePolicyVersion);
        String policyVersion = (String) (!ib.l_2.q0(policyVersionValue) ? policyVersionValue : "2026-07-now-cn-v1");

        Set launchMarkets = PolicyFactory.parseMarkets(
                (String) key.invoke("service_scope_launch_markets"),
                defaults.launchMarkets
        );
        String extraBlockedValue = (String) key.invoke("service_scope_extra_blocked_markets");
        ma.x_2 empty = ma.x_2.c;
        // Both extra market sets fall back to the empty ma.x_2.c, while launch markets fall back
        // to the launch markets of the default policy.
        Set extraBlockedMarkets = PolicyFactory.parseMarkets(extraBlockedValue, empty);
        Set extraUnsupportedMarkets = PolicyFactory.parseMarkets(
                (String) key.invoke("service_scope_extra_unsupported_markets"),
                empty
        );
        CharSequence behaviorValue = (CharSequence) key.invoke("service_scope_unknown_market_behavior");
        String behaviorName = (String) (ib.l_2.q0(behaviorValue) ? "allowed" : behaviorValue);
        MarketBehavior unknownMarketBehavior = ConfigDefaults.parseMarketBehavior(behaviorName);
        CharSequence reasonValue = (CharSequence) key.invoke("service_scope_blocked_reason_key");
        String blockedReasonKey = (String) (ib.l_2.q0(reasonValue) ? "region_not_available" : reasonValue);
        Set deviceWhitelist = PolicyFactory.parseDeviceWhitelist(
                (String) key.invoke("device_whitelist")
        );

        RemotePolicy policy = new RemotePolicy(
                baselineId,
                versionBaselineId,
                policyVersion,
                launchMarkets,
                extraBlockedMarkets,
                extraUnsupportedMarkets,
                unknownMarketBehavior,
                blockedReasonKey,
                deviceWhitelist
        );

        Log.i(TAG, "Loaded Firebase/default remote policy ".concat(policy.toLogString()));

        // Equality with a freshly built default policy is what marks "nothing remote": if every
        // key resolves to its default, null is returned and getRemotePolicy builds its own literal
        // policy.
        boolean hasSnapshotPolicy = !policy.equals(PolicyFactory.defaultRemotePolicy());

        return hasSnapshotPolicy ? policy : null;
    }

    public static String getPolicyString(Context context, String key) {
        String value = getStringValue(getRemoteConfig(), key);
        // Turns any string that ib.l_2.q0 reports true for into null, so callers need only a null
        // check.
        return !ib.l_2.q0(value) ? value : null;
    }

    public static String getDefaultValue(Context context, String key) {
        String value = (String) ConfigDefaults.defaultsProvider.getDefaults(context).get(key);
        // Keys absent from the ConfigDefaults map come back as MISSING_VALUE rather than null.
        return value == null ? MISSING_VALUE : value;
    }

    public static String getValueOrDefault(Context context, y7.a_2 config, String key) {
        String value = getStringValue(config, key);
        // A remote value wins only when it is in the activated config; anything else, including
        // keys known only to the Remote Config defaults, is resolved from ConfigDefaults.
        return ib.l_2.q0(value) ? getDefaultValue(context, key) : value;
    }

    /**
     *  - null：key 不存在、或值不是 JSON object、或 JSON 解析失败、或既没有当前国家也没有 def，走原有上线版行为。
     *  - def：key 存在但当前国家未单独配置时使用的默认码集合。
     *  - other codes：当前 market 命中哪个 country 就用哪个码。
     */
    public static Set getPingResultCodes(Context context, String market) {
        String value = getValueOrDefault(
                context,
                getRemoteConfig(),
                "ping_result_test_mode"
        );
        boolean blank = ib.l_2.q0(value);
        Object parsedCodes;
        try {
            if (blank) {
                return null;
            }
            JSONObject codesByMarket = new JSONObject(value);
            Locale locale = Locale.ROOT;
            // Uppercasing and then lowercasing with Locale.ROOT yields the lowercase code, so "RU"
            // and "Ru" both look up "ru" without locale-specific case rules.
            String upperMarket = market.toUpperCase(locale);
            String marketKey = upperMarket.toLowerCase(locale);
            JSONArray marketCodes;
            if (codesByMarket.has(marketKey)) {
                // getJSONArray throws if the entry is not an array; that reaches the catch below
                // and the method returns null.
                marketCodes = codesByMarket.getJSONArray(marketKey);
            } else {
                marketCodes = null;
            }
            JSONArray defaultCodes;
            if (codesByMarket.has("def")) {
                defaultCodes = codesByMarket.getJSONArray("def");
            } else {
                defaultCodes = null;
            }
            if (marketCodes == null) {
                if (defaultCodes == null) {
                    return null;
                }
                // Example: with {"ru":[1,2],"def":[3]}, market "RU" yields {1,2}, market "AE"
                // yields {3}, and without "def" an unlisted market returns null.
                marketCodes = defaultCodes;
            }
            na.i codes = new na.i();
            int length = marketCodes.length();
            for (int index = 0; index < length; index++) {
                // optInt stores 0 for entries that are not numbers, so ["5","x"] contributes 5 and
                // 0.
                codes.add(marketCodes.optInt(index));
            }
            // The collected codes pass through s4.e_2.d before being returned.
            parsedCodes = s4.e_2.d(codes);
        } catch (Throwable exception) {
            // Malformed JSON or a null market also ends up here; the failure is logged and null is
            // returned.
            parsedCodes = new la.h_2(exception);
        }
        Throwable exception = la.i.a(parsedCodes);
        if (exception != null)
            Log.w(TAG, "Failed to parse ping_result_test_mode: " + exception.getMessage());

        return (Set) (parsedCodes instanceof la.h_2 ? null : parsedCodes);
    }

    public static ConfigValue getSysConfig(Context context) {
        String value = getValueOrDefault(
                context,
                getRemoteConfig(),
                "config_sys"
        );
        // An absent or q0-true config_sys value skips parsing and uses the default system config.
        if (ib.l_2.q0(value)) {
            return PolicyFactory.defaultSysConfig();
        }

        Object parsedConfig;
        try {
            parsedConfig = PolicyFactory.parseSysConfig(new JSONObject(value));
        } catch (Throwable exception) {
            parsedConfig = new la.h_2(exception);
        }
        Throwable exception = la.i.a(parsedConfig);
        if (exception != null) {
            Log.w(TAG, "Failed to parse config_sys: " + exception.getMessage());
        }
        // Parse failures, like blank values, return the default system config, so this method does
        // not return null.
        ConfigValue fallback = PolicyFactory.defaultSysConfig();
        return (ConfigValue) (parsedConfig instanceof la.h_2
                ? fallback
                : parsedConfig);
    }

    public static RemotePolicy getRemotePolicy(Context context) {
        // Debug mock policy JSON; empty in this build, so the mock branch is skipped.
        String inlinePolicyKey = "";
        MarketBehavior fallbackBehavior = MarketBehavior.Allowed;
        ma.x_2 empty = ma.x_2.c;
        if (!ib.l_2.q0(inlinePolicyKey)) {
            Object remotePolicy;
            try {
                RemotePolicy mockPolicy = PolicyFactory.parseRemotePolicy(new JSONObject(inlinePolicyKey));
                remotePolicy = mockPolicy;
                Log.i(TAG, "Using debug remote policy mock ".concat(mockPolicy.toLogString()));
            } catch (Throwable exception) {
                remotePolicy = new la.h_2(exception);
            }

            Throwable exception = la.i.a(remotePolicy);
            if (exception != null) {
                Log.w(TAG, "Failed to parse remote policy mock JSON: " + exception.getMessage());
            }

            RemotePolicy inlinePolicy = (RemotePolicy) (remotePolicy instanceof la.h_2
                    ? null
                    : remotePolicy);

            if (inlinePolicy == null) {
                inlinePolicy = loadFirebasePolicy(context);
                if (inlinePolicy == null) {
                    inlinePolicy = new RemotePolicy("now_service_scope", "2026-07-now-cn-v1", "2026-07-now-cn-v1",
                            ma.l_2.U(new String[]{"RU", "MM", "AE"}), empty, empty, fallbackBehavior,
                            "region_not_available", empty);
                }
            }
            return inlinePolicy;
        }
        // Fallback order is the remote policy, then a literal policy with the same baseline values
        // and market set that refreshRemoteConfig registers as defaults.
        RemotePolicy remotePolicyFirebase = loadFirebasePolicy(context);
        if (remotePolicyFirebase == null) {
            return new RemotePolicy("now_service_scope", "2026-07-now-cn-v1", "2026-07-now-cn-v1",
                    ma.l_2.U(new String[]{"RU", "MM", "AE"}), empty, empty, fallbackBehavior,
                    "region_not_available", empty);
        }
        return remotePolicyFirebase;
    }

    /**
     * 准备 Firebase Remote Config 的默认参数和自定义信号，
     * 设置最小刷新间隔，然后异步触发一次远程参数拉取，结束后回调 callback。
     */
    public static void refreshRemoteConfig(Context context, za.a_2 callback) {
        ma.x_2 empty = ma.x_2.c;
        String currentSessionId = UUID.randomUUID().toString();
        sessionId = currentSessionId;

        y7.a_2 config = getRemoteConfig();
        // Without a config instance the fetch is recorded as "unavailable" under the new session
        // id and the callback runs right away on the calling thread, so callers are always called
        // back.
        if (config == null) {
            AnalyticsTracker.instance.trackRemoteConfigFetch(
                    "unavailable",
                    currentSessionId,
                    false
            );
            callback.invoke();
            return;
        }
        DeviceRegionInfo region = PolicyFactory.readDeviceRegion(context);
        na.f_2 requestParams = new na.f_2();

        // Region fields are added only when putIfNotBlank accepts them, so missing SIM or network
        // data leaves those signals out instead of sending empty strings.
        PolicyFactory.putIfNotBlank(requestParams, "network_country_iso", region.networkCountryIso);
        PolicyFactory.putIfNotBlank(requestParams, "sim_country_iso", region.simCountryIso);
        PolicyFactory.putIfNotBlank(requestParams, "locale_country", region.localeCountry);
        PolicyFactory.putIfNotBlank(
                requestParams,
                "timezone_country_iso",
                TimezoneCountryMapper.toCountryIso(region.timezone)
        );
        PolicyFactory.putIfNotBlank(requestParams, "debug_region_override", region.debugRegionOverride);
        requestParams.put("app_build_type", "release");
        requestParams.put("is_staging", "false");
        na.f_2 builtParams = requestParams.b();

        // Custom signals sent with the fetch
        n8.a_2 signalsBuilder = new n8.a_2(27, false);
        signalsBuilder.d = new HashMap<>();
        // Entries of the built map are copied into the signals HashMap, which becomes the custom
        // signals sent with the fetch.
        Iterator iterator = builtParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            ((HashMap) signalsBuilder.d).put(key, value);
        }
        b2.f_2 customSignals = new b2.f_2(0);
        customSignals.a = (HashMap) signalsBuilder.d;

        // Minimum fetch interval of one hour
        com.google.android.gms.internal.ads.q2 settingsBuilder = new com.google.android.gms.internal.ads.q2();
        settingsBuilder.c = 3600L;
        com.google.android.gms.internal.ads.q2 settings = new com.google.android.gms.internal.ads.q2();
        // Only the interval of the first builder is copied into the settings object passed to
        // c9.a_2.
        settings.c = settingsBuilder.c;
        Executor configExecutor = config.b;
        // Settings are applied on the config's own executor, separately from the task chain built
        // below.
        a.a_2.c(new c9.a_2(config, 2, settings), configExecutor);

        // These nine entries mirror the literal fallbacks read back in loadFirebasePolicy, so a
        // device that has never fetched resolves the same values either way; set values pass
        // through ma.m_2.s0 with a comma separator.
        la.g_2[] defaultEntries = new la.g_2[9];
        Set<String> defaultBaseline = ma.l_2.U(new String[]{"RU", "MM", "AE"});
        defaultEntries[0] = new la.g_2("service_scope_baseline", "now_service_scope");
        defaultEntries[1] = new la.g_2("service_scope_baseline_version", "2026-07-now-cn-v1");
        defaultEntries[2] = new la.g_2("service_scope_policy_version", "2026-07-now-cn-v1");
        defaultEntries[3] = new la.g_2(
                "service_scope_launch_markets",
                ma.m_2.s0(defaultBaseline, ",", null, null, null, 62)
        );
        defaultEntries[4] = new la.g_2(
                "service_scope_extra_blocked_markets",
                ma.m_2.s0(empty, ",", null, null, null, 62)
        );
        defaultEntries[5] = new la.g_2(
                "service_scope_extra_unsupported_markets",
                ma.m_2.s0(empty, ",", null, null, null, 62)
        );
        defaultEntries[6] = new la.g_2("service_scope_unknown_market_behavior", "allowed");
        defaultEntries[7] = new la.g_2("service_scope_blocked_reason_key", "region_not_available");
        defaultEntries[8] = new la.g_2(
                "device_whitelist",
                ma.m_2.s0(empty, ",", null, null, null, 62)
        );
        // The policy defaults are merged with the ConfigDefaults map before being pushed, so keys
        // read through getValueOrDefault also exist as Remote Config defaults.
        LinkedHashMap defaultsConfig = ma.a0_2.M(
                ma.a0_2.J(defaultEntries),
                ConfigDefaults.defaultsProvider.getDefaults(context)
        );
        HashMap<String, Object> adDefaults = new HashMap<>();

        for (Map.Entry entry : (Set<Map.Entry>) defaultsConfig.entrySet()) {
            Object value = entry.getValue();
            // Byte arrays are decoded into strings and all other values are stringified, because
            // the defaults container is built from a JSONObject of string values.
            if (value instanceof byte[]) {
                adDefaults.put(
                        (String) entry.getKey(),
                        new String((byte[]) value)
                );
            } else {
                adDefaults.put(
                        (String) entry.getKey(),
                        value.toString()
                );
            }
        }

        h5.p_2 setDefaultsTask;
        try {
            az1 containerBuilder = z7.c_2.d();
            containerBuilder.b = new JSONObject(adDefaults);
            z7.c_2 defaultsContainer = containerBuilder.a();
            setDefaultsTask = config.e.e(defaultsContainer).k(u6.h_2.INSTANCE, new y5.n_2(3));
        } catch (JSONException exception) {
            Log.e(
                    "FirebaseRemoteConfig",
                    "The provided defaults map could not be processed.",
                    exception
            );
            // If the defaults cannot be turned into a container, the error is logged and the chain
            // below is built on a.a_2.n(null).
            setDefaultsTask = a.a_2.n(null);
        }
        b3.i applySignals = new b3.i(config, 21, customSignals);
        e5.g2_2 taskExecutor = h5.i.a;
        // Order matters: defaults are set first, then custom signals are applied, then
        // ConfigFetchContinuation runs, each step continuing the previous task on h5.i.a.
        h5.p_2 policyRefreshTask = setDefaultsTask
                .f(taskExecutor, applySignals)
                .f(taskExecutor, new ConfigFetchContinuation(config, 0));
        ma.a_2 logger = new ma.a_2(8, currentSessionId);
        // Three callbacks are attached to the same chain: two tied to this call's session id, and
        // the last one wrapping the caller's callback.
        policyRefreshTask.d(taskExecutor, new ResultCallback(20, logger));
        policyRefreshTask.c(taskExecutor, new ResultCallback(21, currentSessionId));
        policyRefreshTask.l(new ResultCallback(22, callback));
    }
}
