// MultiTaskRunnable kinds 0-2, 5-17, 20, default and the String-last constructor (SDK internals), cut from app/dispatch2/MultiTaskRunnable.java; not compiled.
import android.os.Bundle;
import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.downloader.i;
import com.vungle.ads.internal.downloader.l_2;
import com.vungle.ads.internal.load.k_2;
import com.vungle.ads.internal.model.j3;
import com.vungle.ads.internal.network.o_2;
import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.util.s_2;
import app.session.EmojiFontLoader;
import functions.Function;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig;
import io.appmetrica.analytics.idsync.impl.G;
import io.appmetrica.analytics.idsync.impl.J;
import io.appmetrica.analytics.idsync.impl.q_2;
import io.appmetrica.analytics.impl.O0;
import io.appmetrica.analytics.impl.e0_2;
import io.appmetrica.analytics.impl.y1_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;
import java.util.concurrent.ThreadPoolExecutor;
import math.RangeMath;
import org.json.JSONObject;
import app.network.TokenHolder;
import support.ErrorCodeMapper;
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
     * Parameter order differs from the four-Object constructor: the String comes last but is
     * stored in secondary.
     */
    public MultiTaskRunnable(int opcode, Object primary, Object extra, String secondary) {
        this.opcode = opcode;
        this.primary = primary;
        this.extra = extra;
        this.secondary = secondary;
    }
            /**
             * Each code casts the slots to its own types; some, such as 7 and 15, pass extra to
             * the callee before secondary.
             */
            case 0:
                AnalyticsClient.b((Sdk.SDKError.Reason) this.primary, (String) this.secondary, (s_2) this.extra);
                return;
            case 1:
                i.a((i) this.primary, (l_2) this.secondary, (com.vungle.ads.internal.downloader.e_2) this.extra);
                return;
            case 2:
                k_2.a((com.vungle.ads.internal.load.l_2) this.primary, (j3) this.secondary, (o_2) this.extra);
                return;
            case 5:
                ((f36) this.primary).b((ge2) this.secondary, (np0) this.extra);
                return;
            case 6:
                g73.b((g73) this.primary, (String) this.secondary, (z8) this.extra);
                return;
            case 7:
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
                O0.a((O0) this.primary, (PluginErrorDetails) this.extra, (String) this.secondary);
                return;
            case 16:
                e0_2.a((e0_2) this.primary, (Context) this.secondary, (AppMetricaLibraryAdapterConfig) this.extra);
                return;
            case 17:
                ((y1_2) this.primary).b((Context) this.secondary, (AppMetricaConfig) this.extra);
                return;
            case 20: {
                // Loads emoji font metadata using the given executor, reporting any failure to
                // rangeMath.
                EmojiFontLoader fontLoader = (EmojiFontLoader) this.primary;
                RangeMath rangeMath = (RangeMath) this.secondary;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    FontConfig fontConfig = ErrorCodeMapper.createFontConfig(fontLoader.context);
                    // A null config becomes an exception so it takes the same failure path as a
                    // load error.
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) fontConfig.loader;
                    // The executor is installed on the loader before load is called, inside the
                    // loader's own lock.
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
            default: {
                // Logs a personalization assignment for one key at most once per distinct choice
                // id, through the analytics connector.
                TokenHolder tokenHolder = (TokenHolder) this.primary;
                String armKey = (String) this.secondary;
                ConfigSnapshot snapshot = (ConfigSnapshot) this.extra;
                TokenSource tokenSource = tokenHolder.token;
                Object connector = ((Provider) tokenSource.analyticsProvider).get();
                // Each guard returns quietly: no connector, empty metadata or values, no entry for
                // the key, or an empty choiceId.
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
                // optString returns an empty string for an absent key, so this also covers a
                // missing choiceId.
                if (choiceId.length() == 0) {
                    return;
                }
                // The check and the store share one lock, so concurrent runs log a given pair
                // once; if "k" was logged with "c1", then "c2" logs and replaces it, and a second
                // "c2" is skipped.
                synchronized (tokenSource.loggedChoiceIds) {
                    if (choiceId.equals(((Map) tokenSource.loggedChoiceIds).get(armKey))) {
                        return;
                    }
                    ((Map) tokenSource.loggedChoiceIds).put(armKey, choiceId);
                }
                Bundle bundle = new Bundle();
                bundle.putString("arm_key", armKey);
                bundle.putString("arm_value", configValues.optString(armKey));
                bundle.putString("personalization_id", choice.optString("personalizationId"));
                // optInt falls back to -1 when armIndex is absent or not numeric.
                bundle.putInt("arm_index", choice.optInt("armIndex", -1));
                bundle.putString("group", choice.optString("group"));
                DefaultEventLogger eventLogger = (DefaultEventLogger) connector;
                // The assignment details are logged first, then a second event carrying only the
                // choice id.
                eventLogger.logEvent("fp", "personalization_assignment", bundle);
                Bundle idBundle = new Bundle();
                idBundle.putString("_fpid", choiceId);
                eventLogger.logEvent("fp", "_fpc", idBundle);
                return;
            }
