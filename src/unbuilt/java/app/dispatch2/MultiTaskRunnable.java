package app.dispatch2;

import android.content.Context;
import android.os.Bundle;

import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.downloader.i;
import com.vungle.ads.internal.downloader.l_2;
import com.vungle.ads.internal.load.k_2;
import com.vungle.ads.internal.model.j3;
import com.vungle.ads.internal.network.o_2;
import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.util.s_2;
import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import app.session.EmojiFontLoader;

import app.tasks2.ConnectionHolder;

import app.dispatch3.ConfigResultRunnable;

import app.config.ActiveConfig;

import ads.AdActionConfig;
import ads.AdConfigParser;
import ads.AdConfiguration;
import ads.AdShowGate;
import ads.AdSourceConfig;
import ads.AdStateAction;
import ads.AdTracker;
import ads.ManipTypes;
import ads.SourceStats;

import functions.Action;
import functions.Function;

import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig;
import io.appmetrica.analytics.idsync.impl.G;
import io.appmetrica.analytics.idsync.impl.J;
import io.appmetrica.analytics.idsync.impl.q_2;
import io.appmetrica.analytics.impl.O0;
import io.appmetrica.analytics.impl.e0_2;
import io.appmetrica.analytics.impl.kp;
import io.appmetrica.analytics.impl.y1_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import math.RangeMath;

import result.Failure;
import result.Result;

import collections.CollectionUtils;
import collections.EmptyMap;
import collections.EmptySet;
import collections.IterableUtils;
import collections.ListUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.TokenHolder;

import support.ErrorCodeMapper;

import text.Charsets;
import text.StringUtils;

import tokens.TokenSource;

import remote.ConfigSnapshot;

import analytics.DefaultEventLogger;

import providers.Provider;

import emoji.FontConfig;
import emoji.FontMetadataLoader;
import emoji.LoadCallback;

import yads.cm3;
import yads.eb0;
import yads.f36;
import yads.g6_2;
import yads.g73;
import yads.ge2;
import yads.gh1;
import yads.mo;
import yads.n25;
import yads.np0;
import yads.ov2;
import yads.pm3;
import yads.r56;
import yads.tm3;
import yads.tn3;
import yads.u56;
import yads.uv3;
import yads.vt;
import yads.wm3;
import yads.xm3;
import yads.z8;

/**
 * One Runnable for many jobs, chosen by opcode. Each opcode fixes the types its three fields must
 * hold, and a mismatch fails with ClassCastException only when run() executes. Every opcode above
 * 19 takes the default branch.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int opcode;
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    public MultiTaskRunnable(int opcode, Object primary, Object secondary, Object extra) {
        this.opcode = opcode;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    /**
     * The String parameter comes last here but is stored in secondary, so the arguments arrive in
     * a different order than in the first constructor.
     */
    public MultiTaskRunnable(int opcode, Object primary, Object extra, String secondary) {
        this.opcode = opcode;
        this.primary = primary;
        this.extra = extra;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                AnalyticsClient.b((Sdk.SDKError.Reason) this.primary, (String) this.secondary, (s_2) this.extra);
                return;
            case 1:
                i.a((i) this.primary, (l_2) this.secondary, (com.vungle.ads.internal.downloader.e_2) this.extra);
                return;
            case 2:
                k_2.a((com.vungle.ads.internal.load.l_2) this.primary, (j3) this.secondary, (o_2) this.extra);
                return;
            case 3:
                ZeroPingVpnService.runConnectWorker((ConnectionHolder) this.primary, (ZeroPingVpnService) this.secondary, (ActiveConfig) this.extra);
                return;
            case 4:
                ZeroPingVpnService.handleAttemptFailure((ZeroPingVpnService) this.primary, (ConnectionHolder) this.secondary, (Throwable) this.extra);
                return;
            case 5:
                ((f36) this.primary).b((ge2) this.secondary, (np0) this.extra);
                return;
            case 6:
                g73.b((g73) this.primary, (String) this.secondary, (z8) this.extra);
                return;
            case 7:
                // The callee takes extra before secondary.
                gh1.a((Action) this.primary, (gh1) this.extra, (String) this.secondary);
                return;
            case 8:
                ((mo) this.primary).b((ge2) this.secondary, (np0) this.extra);
                return;
            case 9:
                ((pm3) this.primary).a((ov2) this.secondary, (tm3) this.extra);
                return;
            case 10:
                tn3.a((tn3) this.primary, (u56) this.secondary, (r56) this.extra);
                return;
            case 11:
                uv3.a((uv3) this.primary, (n25) this.secondary, (eb0) this.extra);
                return;
            case 12:
                vt.a((vt) this.primary, (g6_2) this.secondary, (Function) this.extra);
                return;
            case 13:
                ((wm3) this.primary).a((xm3) this.secondary, (cm3) this.extra);
                return;
            case 14:
                q_2.a((J) this.primary, (q_2) this.secondary, (G) this.extra);
                return;
            case 15:
                // As in case 7, extra is passed before secondary.
                O0.a((O0) this.primary, (PluginErrorDetails) this.extra, (String) this.secondary);
                return;
            case 16:
                e0_2.a((e0_2) this.primary, (Context) this.secondary, (AppMetricaLibraryAdapterConfig) this.extra);
                return;
            case 17:
                ((y1_2) this.primary).b((Context) this.secondary, (AppMetricaConfig) this.extra);
                return;
            // Picks the ad configuration in this order: the given JSON if it parses, then the last
            // good JSON kept in preferences, then a disabled default. The result is posted to the
            // main handler, and a given JSON that parsed replaces the saved copy.
            case 18: {
                AdTracker adTracker = (AdTracker) this.primary;
                String configJson = (String) this.secondary;
                AdStateAction adStateAction = (AdStateAction) this.extra;
                boolean enabled = adTracker.enabled;
                AdConfigParser adConfigParser = adTracker.settings;
                Object attempt;
                int oversized = 2;
                AdConfiguration lastGoodConfig = null;
                Context context = adTracker.context;
                // Preferences are read only on the first run for this tracker. Later runs use
                // lastEvent from memory. A failed read leaves cached null.
                if (!enabled) {
                    try {
                        attempt = context.getSharedPreferences("zeroping_ad_config", 0).getString("last_good", null);
                    } catch (Throwable t) {
                        attempt = new Failure(t);
                    }
                    String cached = (String) (attempt instanceof Failure ? null : attempt);
                    // Cached configs larger than 256 KiB are ignored.
                    if (cached == null || cached.getBytes(Charsets.UTF_8).length <= 262144) {
                        oversized = 0;
                    }
                    // A nonzero flag means the cache was too large, so it is dropped: it is
                    // neither parsed nor kept in memory.
                    adTracker.lastEvent = oversized != 0 ? null : cached;
                    adTracker.enabled = true;
                }
                // Null or blank input counts as missing. result stays null and reason becomes
                // "missing".
                String candidate = (configJson != null && !StringUtils.isBlank(configJson)) ? configJson : null;
                Result result;
                if (candidate != null) {
                    try {
                        attempt = adConfigParser.parse(candidate);
                    } catch (Throwable t) {
                        attempt = new Failure(t);
                    }
                    result = new Result(attempt);
                } else {
                    result = null;
                }
                // A failed parse leaves providedConfig null. The Failure is kept in result so the
                // reason can be derived from it below.
                AdConfiguration providedConfig = result == null ? null : (AdConfiguration) (result.value instanceof Failure ? null : result.value);
                String cachedJson;
                // The cached copy is parsed only when the given JSON is absent or fails. If the
                // cached parse also fails, the error is discarded and the default applies.
                if (providedConfig == null && (cachedJson = adTracker.lastEvent) != null) {
                    try {
                        attempt = adConfigParser.parse(cachedJson);
                    } catch (Throwable t) {
                        attempt = new Failure(t);
                    }
                    lastGoodConfig = (AdConfiguration) (attempt instanceof Failure ? null : attempt);
                }
                // The default has no actions and an empty revision, and its label is "disabled".
                AdConfiguration config = providedConfig == null ? lastGoodConfig == null ? new AdConfiguration("disabled", EmptySet.INSTANCE, EmptyMap.INSTANCE, EmptyMap.INSTANCE, "") : lastGoodConfig : providedConfig;
                Map actions = config.actions;
                String source = providedConfig != null ? "provided" : lastGoodConfig != null ? "last_good" : "default";
                Throwable error = result == null ? null : Result.exceptionOrNull(result.value);
                // reason describes only the given input: "missing" when none was given, "none"
                // when it parsed, otherwise the exception type decides the label. A failed cached
                // parse never changes it.
                String reason = error == null ? result == null ? "missing" : "none" : error instanceof JSONException ? "invalid_json" : ((error instanceof IllegalArgumentException) || (error instanceof IllegalStateException)) ? "invalid_config" : "parse_failed";
                if (adTracker.debug) {
                    // Debug summary; the values are computed but not reported anywhere.
                    ArrayList trackedKeys = new ArrayList<>();
                    for (Object key : actions.keySet()) {
                        if (AdTracker.trackedEvents.contains(key)) {
                            trackedKeys.add(key);
                        }
                    }
                    List trackedList = ListUtils.toList(trackedKeys);
                    ArrayList sources = new ArrayList<>();
                    for (Object value : actions.values()) {
                        AdActionConfig action = (AdActionConfig) value;
                        CollectionUtils.addAll(IterableUtils.flatten((Iterable) action.sourceGroups), sources);
                    }
                    ArrayList types = new ArrayList<>(IterableUtils.sizeOrDefault(sources, 10));
                    for (Object sourceConfig : sources) {
                        types.add(((AdSourceConfig) sourceConfig).manipulation.type);
                    }
                    ArrayList manipList = new ArrayList<>();
                    for (Object type : types) {
                        if (ManipTypes.manipTypes.contains(type)) {
                            manipList.add(type);
                        }
                    }
                    List manipTypes = ListUtils.toList((Iterable) ListUtils.sorted(ListUtils.toSet(manipList)));
                    config.hasEnabledAction();
                    StringUtils.take(16, config.revision);
                    trackedList.size();
                    actions.size();
                    ListUtils.joinToString((Iterable) trackedList, ",", null, null, null, 62);
                    ListUtils.joinToString((Iterable) manipTypes, ",", null, null, null, 62);
                }
                // The result is posted before the config is saved. A failed commit below is
                // swallowed, and lastEvent still holds the new JSON in memory.
                adTracker.mainHandler.post(new ConfigResultRunnable(adStateAction, config, source, providedConfig, lastGoodConfig, reason));
                if (providedConfig != null) {
                    // Only JSON that parsed is stored, so bad input never overwrites the last good
                    // copy.
                    adTracker.lastEvent = configJson;
                    try {
                        context.getSharedPreferences("zeroping_ad_config", 0).edit().putString("last_good", configJson).commit();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
            // Saves the frequency state with commit(), which returns whether the write succeeded.
            // An exception counts as false. The callback, if given, gets that flag on the main
            // handler.
            case 19: {
                AdShowGate adShowGate = (AdShowGate) this.primary;
                Action callback = (Action) this.secondary;
                SourceStats state = (SourceStats) this.extra;
                Object outcome;
                try {
                    outcome = adShowGate.appContext.getSharedPreferences("zeroping_ad_frequency", 0).edit().putString("state", adShowGate.serializeState(state)).commit();
                } catch (Throwable t) {
                    outcome = new Failure(t);
                }
                Boolean fallback = Boolean.FALSE;
                boolean saved = ((Boolean) (outcome instanceof Failure ? fallback : outcome)).booleanValue();
                if (callback != null) {
                    adShowGate.mainHandler.post(new kp(saved, adShowGate, callback));
                    return;
                }
                return;
            }
            // Gives the supplied executor to the font metadata loader under the loader's lock,
            // before loading starts. On any failure, including a device with no font provider, the
            // failure is reported and the executor is shut down. Shutting it down also stops any
            // other work submitted to it.
            case 20: {
                EmojiFontLoader fontLoader = (EmojiFontLoader) this.primary;
                RangeMath rangeMath = (RangeMath) this.secondary;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    FontConfig fontConfig = ErrorCodeMapper.createFontConfig(fontLoader.context);
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) fontConfig.loader;
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor;
                    }
                    fontConfig.loader.load(new LoadCallback(rangeMath, threadPoolExecutor));
                    return;
                } catch (Throwable t) {
                    rangeMath.onFailure(t);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            // Logs a personalization assignment once per arm key and choice id. It returns without
            // logging when there is no analytics connector, when the snapshot has no metadata or
            // no values, or when the arm has no entry or an empty choiceId.
            default: {
                TokenHolder tokenHolder = (TokenHolder) this.primary;
                String armKey = (String) this.secondary;
                ConfigSnapshot snapshot = (ConfigSnapshot) this.extra;
                TokenSource tokenSource = tokenHolder.token;
                Object connector = ((Provider) tokenSource.analyticsProvider).get();
                if (connector == null) {
                    return;
                }
                JSONObject metadata = snapshot.personalizationMetadata;
                if (metadata.length() < 1) {
                    return;
                }
                JSONObject configValues = snapshot.configValues;
                if (configValues.length() < 1) {
                    return;
                }
                JSONObject choice = metadata.optJSONObject(armKey);
                if (choice == null) {
                    return;
                }
                String choiceId = choice.optString("choiceId");
                if (choiceId.length() == 0) {
                    return;
                }
                // Check and put happen under one lock, so concurrent runs for the same arm and
                // choice log only once. A new choiceId for the same arm replaces the old one and
                // is logged again.
                synchronized (tokenSource.loggedChoiceIds) {
                    if (choiceId.equals(((Map) tokenSource.loggedChoiceIds).get(armKey))) {
                        return;
                    }
                    ((Map) tokenSource.loggedChoiceIds).put(armKey, choiceId);
                }
                Bundle bundle = new Bundle();
                bundle.putString("arm_key", armKey);
                // optString gives "" when the arm has no value.
                bundle.putString("arm_value", configValues.optString(armKey));
                bundle.putString("personalization_id", choice.optString("personalizationId"));
                // -1 is used when armIndex is missing or not a number.
                bundle.putInt("arm_index", choice.optInt("armIndex", -1));
                bundle.putString("group", choice.optString("group"));
                DefaultEventLogger eventLogger = (DefaultEventLogger) connector;
                eventLogger.logEvent("fp", "personalization_assignment", bundle);
                Bundle idBundle = new Bundle();
                idBundle.putString("_fpid", choiceId);
                eventLogger.logEvent("fp", "_fpc", idBundle);
                return;
            }
        }
    }
}
