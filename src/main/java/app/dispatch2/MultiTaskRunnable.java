/*
 * Runs one of several deferred jobs chosen by an integer code, casting its three generic argument
 * slots to the types that job needs. Codes 3 and 4 pass a connection holder, the service and
 * either a config or an error to static service methods, for a connect attempt or for its failure.
 * Code 18 resolves the ad configuration. It reads the cached last good JSON on the first run only,
 * parses the supplied JSON, and falls back to the cache or to a disabled default. It then posts
 * the result with its source and reason to the main handler and saves a supplied config that
 * parsed. Code 19 commits ad frequency state to shared preferences and posts to the main handler,
 * marking the gate unavailable if the save failed; other codes do nothing.
 */
package app.dispatch2;

import android.content.Context;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import app.tasks2.ConnectionHolder;

import app.config.ActiveConfig;
import ads.AdConfigParser;
import ads.AdConfiguration;
import ads.AdShowGate;
import ads.AdSourceConfig;
import ads.AdTracker;
import ads.ManipTypes;
import ads.SourceStats;
import app.ads.AdActionConfig;
import app.ads.SchedulerCallback;
import app.dispatch3.ConfigResultRunnable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONException;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run; a code with no case returns without doing anything.
     */
    public final int opcode;
    /**
     * Argument slots whose meaning depends on the opcode; a value of the wrong type for its code
     * fails with ClassCastException only when run executes.
     */
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    public MultiTaskRunnable(int opcode, Object primary, Object secondary, Object extra) {
        this.opcode = opcode;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }


    @Override
    public final void run() {
        switch (this.opcode) {
            case 3:
                // Argument order differs between the two connection codes: holder first for 3,
                // service first for 4.
                ZeroPingVpnService.runConnectWorker((ConnectionHolder) this.primary, (ZeroPingVpnService) this.secondary, (ActiveConfig) this.extra);
                return;
            case 4:
                ZeroPingVpnService.handleAttemptFailure((ZeroPingVpnService) this.primary, (ConnectionHolder) this.secondary, (Throwable) this.extra);
                return;
            case 18: {
                AdTracker adTracker = (AdTracker) this.primary;
                String configJson = (String) this.secondary;
                SchedulerCallback adStateAction = (SchedulerCallback) this.extra;
                // The cache is read only while enabled is false, and enabled is then set true, so
                // later runs reuse the in-memory lastEvent.
                boolean enabled = adTracker.enabled;
                AdConfigParser adConfigParser = adTracker.settings;
                // Starts nonzero and is cleared only when the cached string is absent or within
                // the limit; for example a cached string of 300,000 UTF-8 bytes keeps it at 2, so
                // lastEvent becomes null.
                int oversized = 2;
                AdConfiguration lastGoodConfig = null;
                Context context = adTracker.context;
                if (!enabled) {
                    String cached;
                    try {
                        // A failure to read preferences is handled the same as having no cached
                        // value.
                        cached = context.getSharedPreferences("zeroping_ad_config", 0).getString("last_good", null);
                    } catch (Throwable t) {
                        cached = null;
                    }
                    // Cached configs larger than 256 KiB are ignored.
                    if (cached == null || cached.getBytes(StandardCharsets.UTF_8).length <= 262144) {
                        oversized = 0;
                    }
                    adTracker.lastEvent = oversized != 0 ? null : cached;
                    adTracker.enabled = true;
                }
                // Null or whitespace-only input counts as missing, which yields reason "missing"
                // rather than a parse error.
                String candidate = (configJson != null && !StringsKt.isBlank(configJson)) ? configJson : null;
                AdConfiguration providedConfig = null;
                Throwable error = null;
                // A failed parse leaves providedConfig null. Its error is kept so the reason can
                // be derived from it below.
                if (candidate != null) {
                    try {
                        providedConfig = adConfigParser.parse(candidate);
                    } catch (Throwable t) {
                        error = t;
                    }
                }
                String cachedJson;
                // The cache is parsed only when the supplied config is absent or failed; a cache
                // that fails to parse is dropped with no reason recorded.
                if (providedConfig == null && (cachedJson = adTracker.lastEvent) != null) {
                    try {
                        lastGoodConfig = adConfigParser.parse(cachedJson);
                    } catch (Throwable t) {
                        lastGoodConfig = null;
                    }
                }
                // Precedence is the supplied config, then the last good one, then a "disabled"
                // config with empty collections and an empty revision.
                AdConfiguration config = providedConfig == null ? lastGoodConfig == null ? new AdConfiguration("disabled", Collections.emptySet(), Collections.emptyMap(), Collections.emptyMap(), "") : lastGoodConfig : providedConfig;
                Map actions = config.actions;
                // Source and reason are independent, for example invalid supplied JSON with a
                // usable cache gives "last_good" with "invalid_json", and blank input with no
                // cache gives "default" with "missing".
                String source = providedConfig != null ? "provided" : lastGoodConfig != null ? "last_good" : "default";
                // IllegalArgumentException and IllegalStateException map to "invalid_config"; any
                // other non-JSON throwable maps to "parse_failed".
                String reason = error == null ? candidate == null ? "missing" : "none" : error instanceof JSONException ? "invalid_json" : ((error instanceof IllegalArgumentException) || (error instanceof IllegalStateException)) ? "invalid_config" : "parse_failed";
                if (adTracker.debug) {
                    // Debug summary; the values are computed but not reported anywhere.
                    ArrayList trackedKeys = new ArrayList<>();
                    for (Object key : actions.keySet()) {
                        if (AdTracker.trackedEvents.contains(key)) {
                            trackedKeys.add(key);
                        }
                    }
                    List trackedList = CollectionsKt.toList(trackedKeys);
                    ArrayList sources = new ArrayList<>();
                    for (Object value : actions.values()) {
                        AdActionConfig action = (AdActionConfig) value;
                        sources.addAll(CollectionsKt.flatten((Iterable) action.groups));
                    }
                    ArrayList types = new ArrayList<>(sources.size());
                    for (Object sourceConfig : sources) {
                        types.add(((AdSourceConfig) sourceConfig).slot.sdkName);
                    }
                    ArrayList manipList = new ArrayList<>();
                    for (Object type : types) {
                        if (ManipTypes.manipTypes.contains(type)) {
                            manipList.add(type);
                        }
                    }
                    // Duplicates are removed and the names sorted, so the joined string does not
                    // depend on map order.
                    List manipTypes = CollectionsKt.toList((Iterable) CollectionsKt.sorted(CollectionsKt.toSet(manipList)));
                    config.hasEnabledAction();
                    StringsKt.take(config.revision, 16);
                    trackedList.size();
                    actions.size();
                    String.join(",", (Iterable) trackedList);
                    String.join(",", (Iterable) manipTypes);
                }
                // The result is posted before the cache is written, so the callback runs whether
                // or not the later commit succeeds.
                adTracker.mainHandler.post(new ConfigResultRunnable(adStateAction, config, source, providedConfig, lastGoodConfig, reason));
                if (providedConfig != null) {
                    // Only a supplied config that parsed is stored, first in memory and then
                    // through a synchronous commit whose failure is ignored.
                    adTracker.lastEvent = configJson;
                    try {
                        context.getSharedPreferences("zeroping_ad_config", 0).edit().putString("last_good", configJson).commit();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
            case 19: {
                AdShowGate adShowGate = (AdShowGate) this.primary;
                Function0 callback = (Function0) this.secondary;
                SourceStats state = (SourceStats) this.extra;
                boolean commit;
                try {
                    // Serialization and commit run on the calling thread; an exception and a false
                    // return from commit are both treated as not saved.
                    commit = adShowGate.appContext.getSharedPreferences("zeroping_ad_frequency", 0).edit().putString("state", adShowGate.serializeState(state)).commit();
                } catch (Throwable t) {
                    commit = false;
                }
                // Copied to an effectively final local so the posted lambdas can read it.
                boolean saved = commit;
                if (callback != null) {
                    // A failed save leaves the store unavailable, so no ad is shown uncounted.
                    adShowGate.mainHandler.post(() -> {
                        if (!saved) {
                            adShowGate.unavailable = true;
                        }
                        callback.invoke();
                    });
                    return;
                }
                // With no callback, a successful save posts nothing at all.
                if (!saved) {
                    adShowGate.mainHandler.post(() -> adShowGate.unavailable = true);
                }
                return;
            }
        }
    }
}
