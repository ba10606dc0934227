/*
 * Filters app analytics events and sends them to Firebase Analytics, and keeps the market country
 * and the network operator as cached user properties. init must run first. It stores the
 * application context, starts the ping aggregator, captures the locale country, and creates the
 * FirebaseAnalytics handle only when a FirebaseApp exists. The log helpers build string maps and
 * pass them to logEvent. logEvent accepts only listed event names, drops forbidden or unlisted
 * keys, checks numeric fields, attaches the current market_iso and converts the result into a
 * Bundle. Once a context is set, ping results are sampled and counted per node in
 * PingResultAggregator instead of going through logEvent directly. State lives in static fields:
 * init, refreshMarketIso and syncNetworkOperator synchronize on the single INSTANCE, and ping
 * counters change only under the aggregator's lock.
 */
package app.analytics;

import kotlin.Pair;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.ConfigParser;
import app.config.NodeTelemetryContext;
import app.config.RegionResolver;
import app.config.RegionSignals;
import app.config.RemotePolicyProvider;
import app.text.TextJoiner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import java.util.concurrent.ThreadLocalRandom;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class AnalyticsTracker {
    /**
     * Single shared instance; the static log helpers send their events through its logEvent.
     */
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private static final String TAG = "AnalyticsTracker";

    /**
     * Set by init. While it is null, refreshMarketIso returns "", syncNetworkOperator does nothing
     * and logPingResult sends results at once instead of counting them.
     */
    public static volatile Context appContext;

    /**
     * Null until init finds an initialized FirebaseApp. While it is null, logEvent still filters
     * and returns true but sends nothing.
     */
    public static volatile FirebaseAnalytics firebaseAnalytics;

    /**
     * Last market country that refreshMarketIso handled; defaults and the user property are
     * written only when a newly resolved value differs from it.
     */
    public static String lastMarketIso;

    /**
     * Locale country captured once by init and not refreshed later; it is one of the signals fed
     * to the region resolver.
     */
    public static String countryCode;

    /**
     * The network operator last sent as a user property.
     */
    public static String lastNetworkOperator;

    /**
     * Event names logEvent accepts; any other name is logged as blocked and makes logEvent return
     * false.
     */
    public static final Set allowedEvents = SetsKt.setOf(new String[]{
        "app_open", "app_first_open", "home_view", "settings_view",
        "review_prompt_show", "review_rating_confirm", "review_prompt_cancel", "review_prompt_result", "review_request_attempt", "review_request_launch", "review_request_result", "review_store_open",
        "routes_view",
        "disconnect_tap", "vpn_permission_result", "pro_action2", "auto_disconnect", "api_status", "remote_config_fetch_result",
        "github_catalog_request", "github_catalog_result", "service_scope_check", "app_proxy_policy_applied", "app_proxy_policy_failed",
        "ping_result", "node_selected", "node_refresh", "node_refresh_throttled",
        "paywall_view", "purchase_result", "restore_result",
        "ad_impression", "ad_click", "ad_skip", "ad_policy_decision", "ad_policy_skip", "ad_config_result", "ad_load_start", "ad_load_result", "ad_dismiss", "ad_show_failed", "signature_invalid", "integrity_risk"});

    /**
     * Lower-case parameter keys that logEvent keeps; keys are lower-cased before lookup, so a
     * caller's "errMsg" matches "errmsg" here.
     */
    public static final Set allowedFields = SetsKt.setOf(new String[]{
        "app_version", "app_version_code", "market", "market_iso", "language",
        "group_type",
        "service_scope_status", "reason_key", "market_source", "policy_version", "review_flow_id", "selected_stars", "app_proxy_mode", "selected_count", "effective_count", "unavailable_count", "reject_bittorrent",
        "api", "host", "host_src", "status_code", "errmsg", "version", "github_stage", "connection_state",
        "node_id", "trigger", "nodes_available", "node_count", "success_rate", "strategy", "success",
        "wait_minutes", "next_refresh_time",
        "node_id_short", "region",
        "route_id", "route_display", "config_version", "config_source", "node_config_version", "inventory_revision", "event_schema_version", "miner_type",
        "ping_ms", "duration_ms", "duration_bucket", "error_type", "error_reason", "check_type", "server_status",
        "session_id", "event_id", "group_id", "action",
        // Connection-related fields
        "total_ping_nodes", "total_invalid_nodes", "current_ping_nodes", "current_available_nodes",
        "failed_count", "location_id", "connect_timeout_ms", "sdk_connected_time_ms", "connection_phase",
        "preparation_duration_ms", "connection_duration_ms", "protocol", "error_code",
        "network",
        "vpn_is_connected", "is_connected", "remote_version",
        "tx_bytes", "rx_bytes", "connect_time_sec",
        "node_ids", "batch", "ping_trigger", "network_operator", "ping_success_count", "ping_failure_count", "ping_total", "sample_rate", "aggregation_window_seconds", "session_id", "succ",
        "permission_granted",
        "product_id", "offer_id", "purchase_source", "purchase_state", "ad_placement", "ad_format", "ad_fill_state", "ad_provider", "ad_action", "ad_decision", "ad_reason", "ad_result", "ad_error_code", "ad_config_revision", "ad_config_version", "ad_config_source", "ad_config_input_source", "ad_config_enabled", "config_fetch_id", "ad_stage", "ad_scope", "ad_attempt_id", "ad_load_id", "ad_load_mode", "ad_cache_state", "first_connect_done", "premium_active", "risk_bucket", "key_id", "validation_result",
        "debug_message"});

    /**
     * Checked before allowedFields, so a key in this set is stripped with a forbidden-field
     * warning whatever else lists it.
     */
    public static final Set forbiddenFields = SetsKt.setOf(new String[]{
        "email", "phone", "name", "address",
        "password", "token", "purchase_token", "device_id_raw",
        "ip_address", "url", "full_url", "endpoint", "server_address",
        "public_key", "short_id", "uuid", "sni",
        "payload", "dns_query"});

    public synchronized void init(ContextWrapper context) {
        // Stored first so that refreshMarketIso and syncNetworkOperator, which return early on a
        // null context, can run below.
        appContext = context.getApplicationContext();
        PingResultAggregator.start(context);
        // Only the first init reads the default locale; later calls keep the country already
        // captured.
        if (countryCode == null) {
            countryCode = Locale.getDefault().getCountry();
        }
        // Without a FirebaseApp the handle stays null, so market and operator properties are never
        // pushed, although events are still filtered.
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.w(TAG, "Firebase is not initialized, analytics disabled");
            return;
        }
        // Clearing lastMarketIso when the handle is created makes refreshMarketIso below push
        // market_iso even when it resolves to "", because "" never equals null.
        if (firebaseAnalytics == null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics = analytics;
            lastMarketIso = null;
        }
        refreshMarketIso();
        syncNetworkOperator();
    }

    public synchronized String refreshMarketIso() {
        Context context = appContext;
        if (context == null) {
            return "";
        }
        RegionSignals telephony = ConfigParser.readTelephonyRegion(context);
        // Each signal is normalized on its own, so an unrecognised one reaches the resolver as ""
        // rather than as is; the locale country is the one captured at init.
        RegionSignals normalized = new RegionSignals(
            CountryCodes.normalizeCountry(telephony.simCountryIso),
            CountryCodes.normalizeCountry(telephony.networkCountryIso),
            telephony.simOperatorMcc, telephony.networkOperatorMcc, telephony.timezoneRegion,
            CountryCodes.normalizeCountry(countryCode != null ? countryCode : ""),
            CountryCodes.normalizeCountry(telephony.debugOverrideCountryIso));
        // The resolver's answer is normalized again, so the cached and returned value is either a
        // known ISO code or "".
        String marketIso = CountryCodes.normalizeCountry(RegionResolver.resolveCountry(normalized));
        // Example: the first call after init resolves "DE" and pushes "DE". A later call that
        // resolves "DE" again writes nothing. A call that resolves "" sends null, which clears
        // both the default parameter and the user property.
        if (!marketIso.equals(lastMarketIso)) {
            String value = marketIso.length() == 0 ? null : marketIso;
            FirebaseAnalytics defaultsAnalytics = firebaseAnalytics;
            if (defaultsAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("market_iso", value);
                defaultsAnalytics.setDefaultEventParameters(new Bundle(params));
            }
            FirebaseAnalytics propertyAnalytics = firebaseAnalytics;
            if (propertyAnalytics != null) {
                propertyAnalytics.setUserProperty("market_iso", value);
            }
            // Cached even when no handle exists; init clears the cache when it creates the handle,
            // so the value is pushed then.
            lastMarketIso = marketIso;
        }
        return marketIso;
    }

    public synchronized void syncNetworkOperator() {
        Context context = appContext;
        if (context == null) {
            return;
        }
        FirebaseAnalytics firebase = firebaseAnalytics;
        if (firebase == null) {
            return;
        }
        String value;
        try {
            // Any Throwable from the telephony lookup leaves value null, which the next step turns
            // into "".
            TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
            String networkOperator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
            value = sanitizeOperator(networkOperator == null ? "" : networkOperator);
        } catch (Throwable th) {
            value = null;
        }
        // Sanitizing a second time maps null to "". The property is written only when the value
        // differs from lastNetworkOperator, and an empty value clears it.
        String normalizedOperator = sanitizeOperator(value != null ? value : "");
        if (!normalizedOperator.equals(lastNetworkOperator)) {
            firebase.setUserProperty("network_operator", normalizedOperator.length() == 0 ? null : normalizedOperator);
            lastNetworkOperator = normalizedOperator;
        }
    }

    public static void logProAction(String action, String sessionId, String groupId, String nodeId, String protocol, String minerType, String network, Integer failedCount, Long connectTimeoutMs, Long sdkConnectedTimeMs, String errorCode, String errorType, Long durationMs, String locationId, String connectionPhase, Long preparationDurationMs, Long connectionDurationMs, NodeTelemetryContext telemetryContext, int mask) {
        // Set bits in mask replace the matching arguments with their defaults
        if ((mask & 4) != 0) {
            // Example: mask 4 | 8 = 12 sends neither group_id nor node_id_short. groupId defaults
            // to "" rather than null, so the isBlank check below drops it.
            groupId = "";
        }
        if ((mask & 8) != 0) {
            nodeId = null;
        }
        if ((mask & 16) != 0) {
            protocol = null;
        }
        if ((mask & 32) != 0) {
            minerType = null;
        }
        if ((mask & 64) != 0) {
            network = null;
        }
        if ((mask & 8192) != 0) {
            failedCount = null;
        }
        if ((mask & 16384) != 0) {
            connectTimeoutMs = null;
        }
        if ((32768 & mask) != 0) {
            sdkConnectedTimeMs = null;
        }
        if ((65536 & mask) != 0) {
            errorCode = null;
        }
        if ((131072 & mask) != 0) {
            errorType = null;
        }
        if ((262144 & mask) != 0) {
            durationMs = null;
        }
        if ((524288 & mask) != 0) {
            locationId = null;
        }
        if ((mask & 4194304) != 0) {
            preparationDurationMs = null;
        }
        if ((mask & 8388608) != 0) {
            connectionDurationMs = null;
        }
        if ((mask & 16777216) != 0) {
            telemetryContext = null;
        }
        // Throws NullPointerException on a null sessionId before anything is logged.
        sessionId.getClass();
        // Only action and session_id are always present; each optional field is added when given,
        // and numeric arguments become decimal strings.
        Map params = MapsKt.mutableMapOf(new Pair("action", action), new Pair("session_id", sessionId));
        String validGroupId = StringsKt.isBlank(groupId) ? null : groupId;
        if (validGroupId != null) {
            params.put("group_id", validGroupId);
        }
        if (nodeId != null) {
            // Only the masked form is sent, under node_id_short; node_id itself is never added by
            // this method.
            params.put("node_id_short", maskValue(nodeId));
        }
        if (protocol != null) {
            params.put("protocol", protocol);
        }
        if (minerType != null) {
            params.put("miner_type", minerType);
        }
        if (network != null) {
            params.put("network", network);
        }
        if (failedCount != null) {
            params.put("failed_count", String.valueOf(failedCount.intValue()));
        }
        if (connectTimeoutMs != null) {
            params.put("connect_timeout_ms", String.valueOf(connectTimeoutMs.longValue()));
        }
        if (sdkConnectedTimeMs != null) {
            params.put("sdk_connected_time_ms", String.valueOf(sdkConnectedTimeMs.longValue()));
        }
        if (errorCode != null) {
            params.put("error_code", errorCode);
        }
        if (errorType != null) {
            params.put("error_type", errorType);
        }
        if (durationMs != null) {
            params.put("duration_ms", String.valueOf(durationMs.longValue()));
        }
        if (locationId != null) {
            params.put("location_id", locationId);
        }
        if (connectionPhase != null) {
            params.put("connection_phase", connectionPhase);
        }
        if (preparationDurationMs != null) {
            params.put("preparation_duration_ms", String.valueOf(preparationDurationMs.longValue()));
        }
        if (connectionDurationMs != null) {
            params.put("connection_duration_ms", String.valueOf(connectionDurationMs.longValue()));
        }
        if (action.equals("connect_succ") || action.equals("connect_failed")) {
            // Telemetry is added only for connect results. The context is kept only for a non-null
            // nodeId that is not blank. Otherwise buildTelemetryParams still adds schema
            // version "2" and config_source "unknown".
            NodeTelemetryContext validTelemetry = nodeId != null && !StringsKt.isBlank(nodeId) ? telemetryContext : null;
            params.putAll(EventFieldRules.buildTelemetryParams(validTelemetry));
        }
        // The event name is pro_action2 for every action; the action string travels in the action
        // field.
        INSTANCE.logEvent("pro_action2", params);
    }

    public final void logPingResult(boolean success, List<String> nodeIds, int batch, long sessionId, NodeTelemetryContext telemetryContext, String trigger) {
        // An empty list is neither sent nor counted.
        if (nodeIds.isEmpty()) {
            return;
        }
        // With no application context the result is sent at once, unsampled and without an
        // operator. Example: ["a","b"] with success gives node_ids "a,b" and succ "1".
        if (appContext == null) {
            String nodeIdsString = String.join(",", nodeIds);
            String successStr = success ? "1" : "0";
            Map params = MapsKt.mapOf(new Pair("node_ids", nodeIdsString), new Pair("batch", String.valueOf(batch)), new Pair("session_id", String.valueOf(sessionId)), new Pair("succ", successStr), new Pair("ping_trigger", trigger));
            logEvent("ping_result", MapsKt.plus(params, EventFieldRules.buildTelemetryParams(telemetryContext)));
            return;
        }
        // The operator comes from the aggregator's stored context and is either five or six digits
        // or "". A missing context or a failed lookup also gives "".
        Context context = PingResultAggregator.context;
        String operator = null;
        String networkOperator = null;
        if (context != null) {
            try {
                TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
                String opString = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
                if (opString == null) {
                    opString = "";
                }
                networkOperator = sanitizeOperator(opString);
            } catch (Throwable th) {
                networkOperator = null;
            }
            operator = networkOperator != null ? networkOperator : "";
        }
        String normalizedOp = operator == null ? "" : operator;
        // The rate defaults to 1.0 when there is no context, and any value above 1.0 is capped to
        // 1.0.
        double sampleRate = 1.0d;
        Context sampleContext = PingResultAggregator.context;
        if (sampleContext != null) {
            sampleRate = RemotePolicyProvider.getSystemConfig(sampleContext).pingResultSampleRate;
        }
        double effectiveSampleRate = Math.min(sampleRate, 1.0d);
        // nextDouble returns values in [0, 1). A rate of 1.0 therefore keeps every call, 0.25
        // keeps about a quarter, and zero or below drops them all.
        if (effectiveSampleRate <= 0.0d || ThreadLocalRandom.current().nextDouble() >= effectiveSampleRate) {
            return;
        }
        // Counters change only under the aggregator's lock, and only once it reports initialized;
        // otherwise the sampled call records nothing.
        synchronized (PingResultAggregator.lock) {
            if (PingResultAggregator.initialized) {
                long now = System.currentTimeMillis();
                Context windowContext = PingResultAggregator.context;
                // Window length comes from remote config and is 30 minutes without a context: 30 ×
                // 60000 = 1,800,000 ms.
                long windowMinutes = windowContext != null ? RemotePolicyProvider.getSystemConfig(windowContext).pingResultReportIntervalMinutes : 30L;
                long windowMillis = windowMinutes * 60000;
                // A window that has reached its full length is flushed, with the current time and
                // the elapsed length, before the new results are counted, so those results open
                // the next window.
                if (now - PingResultAggregator.windowStartedAt >= windowMillis) {
                    PingResultAggregator.flush(now, now - PingResultAggregator.windowStartedAt);
                }
                for (String nodeId : nodeIds) {
                    // The key combines node, telemetry context, trigger, sample rate and operator,
                    // so results that differ in any of these are counted apart. Each id adds one
                    // success or one failure.
                    PingKey key = new PingKey(nodeId, telemetryContext, trigger, effectiveSampleRate, normalizedOp);
                    PingCounters counters = (PingCounters) PingResultAggregator.counters.get(key);
                    if (counters == null) {
                        counters = new PingCounters(0L, 0L, effectiveSampleRate);
                        PingResultAggregator.counters.put(key, counters);
                    }
                    if (success) {
                        counters.successes++;
                    } else {
                        counters.failures++;
                    }
                }
                // Persisted after every batch while the lock is still held.
                PingResultAggregator.persist();
            }
        }
    }

    public static void logNodeRefresh(String trigger, boolean success, boolean nodesAvailable, int nodeCount, Double successRate, String strategy, Long durationMs, String reason, int mask) {
        // Mask bit 16 drops successRate, bit 32 drops strategy and bit 128 drops reason.
        if ((mask & 16) != 0) {
            successRate = null;
        }
        String sentStrategy = (mask & 32) != 0 ? null : strategy;
        String errorReason = (mask & 128) != 0 ? null : reason;
        String successStr = success ? "1" : "0";
        String nodesAvailableStr = nodesAvailable ? "1" : "0";
        Map params = MapsKt.mutableMapOf(new Pair("trigger", trigger), new Pair("success", successStr), new Pair("nodes_available", nodesAvailableStr), new Pair("node_count", String.valueOf(nodeCount)));
        if (successRate != null) {
            // Uses two decimals in the default locale, so 0.875 becomes "0.88" in an English
            // locale; the separator follows the locale.
            params.put("success_rate", String.format("%.2f", Arrays.copyOf(new Object[]{successRate}, 1)));
        }
        if (sentStrategy != null) {
            params.put("strategy", sentStrategy);
        }
        // durationMs is unboxed here and must be non-null. duration_ms is not a numeric field, so
        // it reaches Firebase as a string.
        params.put("duration_ms", String.valueOf(durationMs.longValue()));
        if (errorReason != null) {
            params.put("error_reason", errorReason);
        }
        INSTANCE.logEvent("node_refresh", params);
    }

    /**
     * errorReason must be non-null. statusCode and configVersion are left out when blank.
     * inventoryRevision reaches Firebase only from 1 to 2^53 − 1, because logEvent
     * checks numeric fields.
     */
    public final void logGithubCatalogResult(boolean success, String githubStage, String statusCode, String errorReason, Long durationMs, Integer nodeCount, String configVersion, Long inventoryRevision) {
        errorReason.getClass();
        String successStr = success ? "1" : "0";
        Map params = MapsKt.mutableMapOf(new Pair("success", successStr), new Pair("github_stage", githubStage));
        if (!StringsKt.isBlank(statusCode)) {
            params.put("status_code", statusCode);
        }
        if (!StringsKt.isBlank(errorReason)) {
            params.put("error_reason", errorReason);
        }
        // durationMs must be non-null because it is unboxed. duration_ms and node_count are sent
        // as strings because only NUMERIC_FIELDS become longs.
        params.put("duration_ms", String.valueOf(durationMs.longValue()));
        if (nodeCount != null) {
            params.put("node_count", String.valueOf(nodeCount.intValue()));
        }
        if (!StringsKt.isBlank(configVersion)) {
            params.put("config_version", configVersion);
        }
        if (inventoryRevision != null) {
            params.put("inventory_revision", String.valueOf(inventoryRevision.longValue()));
        }
        logEvent("github_catalog_result", params);
    }

    /**
     * Sends connect_closed as a pro_action2 event and returns logEvent's result, which is true
     * unless the event name is blocked.
     */
    public final boolean logConnectClosed(String eventId, String sessionId, long txBytes, long rxBytes, long connectTimeSec, String groupId, String nodeId, String protocol, String trigger) {
        // sessionId, nodeId, protocol and trigger must be non-null; each getClass call throws
        // NullPointerException otherwise.
        sessionId.getClass();
        nodeId.getClass();
        protocol.getClass();
        trigger.getClass();
        // Negative counters are clamped to zero, so a txBytes of −5 is sent as "0".
        return logEvent("pro_action2", MapsKt.mapOf(new Pair("event_id", eventId), new Pair("action", "connect_closed"), new Pair("session_id", sessionId), new Pair("tx_bytes", String.valueOf(txBytes < 0 ? 0L : txBytes)), new Pair("rx_bytes", String.valueOf(rxBytes < 0 ? 0L : rxBytes)), new Pair("connect_time_sec", String.valueOf(connectTimeSec >= 0 ? connectTimeSec : 0L)), new Pair("group_id", groupId), new Pair("node_id_short", maskValue(nodeId)), new Pair("protocol", protocol), new Pair("trigger", trigger)));
    }

    public final void logServiceScopeCheck(String serviceScopeStatus, String reasonKey, String marketSource, String policyVersion) {
        // serviceScopeStatus and policyVersion must be non-null; the other two values are passed
        // through as given.
        serviceScopeStatus.getClass();
        policyVersion.getClass();
        logEvent("service_scope_check", MapsKt.mapOf(new Pair("service_scope_status", serviceScopeStatus), new Pair("reason_key", reasonKey), new Pair("market_source", marketSource), new Pair("policy_version", policyVersion)));
    }

    public final void logRemoteConfigFetch(String configSource, String configFetchId, boolean success) {
        Map params = new LinkedHashMap();
        params.put("config_fetch_id", configFetchId);
        // The fetch outcome is sent under connection_state as "success" or "failed".
        params.put("connection_state", success ? "success" : "failed");
        params.put("config_source", configSource);
        logEvent("remote_config_fetch_result", params);
    }

    /**
     * Returns false only for an event name outside allowedEvents, and true otherwise, whether or
     * not Firebase is ready to send.
     */
    public final boolean logEvent(String eventName, Map params) {
        eventName.getClass();
        params.getClass();
        if (!allowedEvents.contains(eventName)) {
            Log.w(TAG, "Blocked unknown event: ".concat(eventName));
            return false;
        }
        // Resolved for every event, which may push a changed market_iso default before this event
        // is sent.
        String marketIso = refreshMarketIso();
        Map filteredParams = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Keys are matched in lower case using the root locale; if two caller keys differ only
            // in case, the later value wins.
            String keyLower = key.toLowerCase(Locale.ROOT);
            keyLower.getClass();
            if (forbiddenFields.contains(keyLower)) {
                Log.w(TAG, "Stripped forbidden field '" + key + "' from event '" + eventName + "'");
            } else if (!allowedFields.contains(keyLower)) {
                Log.w(TAG, "Stripped unknown field '" + key + "' from event '" + eventName + "'");
            } else {
                // The key is checked against the allow list in lower case but sent with a capital
                // M, so the "errMsg" from logApiStatus arrives under that name.
                if (keyLower.equals("errmsg")) {
                    keyLower = "errMsg";
                }
                // A numeric field that fails validation is dropped; it is not sent as text.
                if (EventFieldRules.NUMERIC_FIELDS.contains(keyLower) && !EventFieldRules.isValidNumeric(keyLower, value)) {
                    Log.w(TAG, "Stripped invalid numeric field '" + keyLower + "' from event '" + eventName + "'");
                } else if (keyLower.equals("network_operator")) {
                    // The operator is only sent with ping results
                    value = sanitizeOperator(value);
                    // An operator that is not five or six digits becomes "" and is dropped.
                    if (eventName.equals("ping_result") && value.length() > 0) {
                        filteredParams.put(keyLower, value);
                    }
                } else {
                    // Any other value is cut to its first 1024 characters.
                    if (value.length() > 1024) {
                        value = StringsKt.take(value, 1024);
                    }
                    filteredParams.put(keyLower, value);
                }
            }
        }
        // A caller's market_iso is always replaced by the value just resolved; when that value is
        // "", the event carries no market_iso.
        Map sharedParams = new LinkedHashMap(filteredParams);
        sharedParams.remove("market_iso");
        if (marketIso.length() > 0) {
            sharedParams.put("market_iso", marketIso);
        }
        Bundle bundle = new Bundle();
        for (Map.Entry sharedEntry : (Set<Map.Entry>) sharedParams.entrySet()) {
            String paramName = (String) sharedEntry.getKey();
            String paramValue = (String) sharedEntry.getValue();
            // Numeric fields go into the Bundle as longs, so Firebase receives numbers for them;
            // every other field is a string.
            if (EventFieldRules.NUMERIC_FIELDS.contains(paramName)) {
                if (EventFieldRules.isValidNumeric(paramName, paramValue)) {
                    bundle.putLong(paramName, Long.parseLong(paramValue));
                }
            } else {
                bundle.putString(paramName, paramValue);
            }
        }
        // With no handle the filtered event is discarded.
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
        }
        return true;
    }

    public static void logApiStatus(int mask, String host, String source, String statusCode, String errorReason, String version) {
        // Mask bit 16 blanks errorReason and bit 32 blanks version; the api field is always
        // "/v1/active-config" and host must be non-null.
        if ((mask & 16) != 0) {
            errorReason = "";
        }
        if ((mask & 32) != 0) {
            version = "";
        }
        host.getClass();
        INSTANCE.logEvent("api_status", MapsKt.mapOf(new Pair("api", "/v1/active-config"), new Pair("host", host), new Pair("host_src", source), new Pair("status_code", statusCode), new Pair("errMsg", errorReason), new Pair("version", version)));
    }

    /**
     * api_status for one Config API step; a null error or selected config version is sent empty.
     */
    public static void sendApiStatus(String host, String source, String status, String errorCode, String selectedVersion) {
        // Mask 0 keeps every argument, and a null source is also sent as "".
        logApiStatus(0, host, source == null ? "" : source, status, errorCode == null ? "" : errorCode, selectedVersion == null ? "" : selectedVersion);
    }

    /**
     * A network operator (MCC and MNC) is five or six digits; anything else is sent as "".
     */
    public static String sanitizeOperator(String operator) {
        // Example: " 123456 " trims to "123456" and is kept, while "1234" and "12345a" both become
        // "".
        String trimmed = StringsKt.trim(operator).toString();
        return trimmed.matches("[0-9]{5,6}") ? trimmed : "";
    }

    // Keeps the first four characters and the tail, hiding the middle
    public static String maskValue(String value) {
        // Values of eight characters or fewer are returned whole; "abcdefghij" becomes
        // "abcd***ghij".
        if (value.length() <= 8) {
            return value;
        }
        return TextJoiner.concat(StringsKt.take(value, 4), "***", StringsKt.takeLast(value, 4));
    }
}
