/*
 * Runs one deferred call chosen by kind, using up to three untyped arguments that each case casts
 * to the types it needs. Kinds 0 through 0xE forward those arguments to a single call. The larger
 * cases do one of four things: restore and parse a config and post the chosen result to a handler,
 * save frequency state and post the commit outcome, attach an executor to a loader, or log a
 * personalization assignment once per key. Any kind outside 0 through 0x11 takes the
 * personalization path, so its arguments must fit those casts.
 */
package app.dispatch2;

import android.content.Context;
import android.os.Bundle;

import app.ads.AdActionConfig;
import app.ads.AdConfig2;
import app.ads.AdConfigLoader;
import app.ads.AdConfigParser;
import app.ads.AdFrequencyState;
import app.ads.AdFrequencyTracker;
import app.ads.AdSource;
import app.ads.AllowedKeys;
import app.ads.ConfigDeliveryTask;
import app.ads.SchedulerCallback;
import app.config2.ActiveConfig;
import app.vpn.ConnectAttemptRoute;

import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.downloader.l_2;
import com.vungle.ads.internal.load.k_2;
import com.vungle.ads.internal.model.j3;
import com.vungle.ads.internal.network.o_2;
import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.util.s_2;
import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import e5.h4_2;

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

import ma.m_2;
import ma.w_2;
import ma.x_2;

import org.json.JSONException;
import org.json.JSONObject;

import yads.c06;
import yads.en0;
import yads.hc2;
import yads.jj3;
import yads.ju2;
import yads.n26;
import yads.nj3;
import yads.ok3;
import yads.or3;
import yads.qj3;
import yads.r26;
import yads.rj3;
import yads.sn;
import yads.ux2;
import yads.wa0;
import yads.xi3;

/** Runs one of several deferred calls, selected by {@code kind}. */
public final class DispatchRunnable implements Runnable {
  /**
   * Picks the branch in run; nothing checks it against the argument types, so a wrong pairing
   * surfaces as a ClassCastException only when run executes.
   */
  public final int kind;
  /**
   * Held as Object and cast per case; the meaning of each slot depends entirely on kind.
   */
  public final Object first, second, third;

  public DispatchRunnable(int kind, Object first, Object second, Object third) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * Fixes kind to 0xC and stores the message in second and the details in third, crossing the
   * parameter order; case 0xC reads them back in the order O0.a takes.
   */
  public DispatchRunnable(O0 reporter, PluginErrorDetails details, String message) {
    this.kind = 0x0C;
    this.first = reporter;
    this.third = details;
    this.second = message;
  }

  @Override
  public final void run() {
    // There is no range check: kinds 0x12 and above, and negative kinds, all reach the default
    // branch.
    switch (kind) {
      // Kinds 0 through 0xE each cast the three slots and make one call, returning right after.
      case 0:
        AnalyticsClient.b((Sdk.SDKError.Reason) first, (String) second, (s_2) third);
        return;
      case 1:
        com.vungle.ads.internal.downloader.i.a((com.vungle.ads.internal.downloader.i) first, (l_2) second, (com.vungle.ads.internal.downloader.e_2) third);
        return;
      case 2:
        // Cases 2 and 3 take the route and the service in opposite slots, so their constructor
        // arguments must follow the same order.
        ZeroPingVpnService.runConnectOnWorker((ConnectAttemptRoute) first, (ZeroPingVpnService) second, (ActiveConfig) third);
        return;
      case 3:
        ZeroPingVpnService.handleAttemptFailure((ZeroPingVpnService) first, (ConnectAttemptRoute) second, (Throwable) third);
        return;
      case 4:
        ((c06) first).b((hc2) second, (en0) third);
        return;
      case 5:
        ((jj3) first).a((ju2) second, (nj3) third);
        return;
      case 6:
        ok3.a((ok3) first, (r26) second, (n26) third);
        return;
      case 7:
        or3.a((or3) first, (ux2) second, (wa0) third);
        return;
      case 8:
        ((qj3) first).a((rj3) second, (xi3) third);
        return;
      case 9:
        ((sn) first).b((hc2) second, (en0) third);
        return;
      case 0xA:
        k_2.a((com.vungle.ads.internal.load.l_2) first, (j3) second, (o_2) third);
        return;
      case 0xB:
        q_2.a((J) first, (q_2) second, (G) third);
        return;
      case 0xC:
        O0.a((O0) first, (PluginErrorDetails) third, (String) second);
        return;
      case 0xD:
        e0_2.a((e0_2) first, (Context) second, (AppMetricaLibraryAdapterConfig) third);
        return;
      case 0xE:
        ((y1_2) first).b((Context) second, (AppMetricaConfig) third);
        return;
      case 0xF:
        {
          final AdConfigLoader loader = (AdConfigLoader) first;
          final String json = (String) second;
          final SchedulerCallback callback = (SchedulerCallback) third;
          boolean loaded = loader.loaded;
          AdConfigParser parser = loader.parser;
          Context context = loader.context;
          Throwable parseError = null;
          // The stored config is read from preferences only on the first run; after that,
          // cachedJson holds whatever the last run left there.
          if (!loaded) {
            // Restore the stored config once; drop it if it is larger than 256 KiB.
            Object stored;
            try {
              // Any throw from the preferences read is wrapped in la.h_2, and the next step treats
              // an la.h_2 value as no stored text.
              stored = context.getSharedPreferences("zeroping_ad_config", 0).getString("last_good", null);
            } catch (Throwable throwable) {
              stored = new la.h_2(throwable);
            }
            String cached = (String) (stored instanceof la.h_2 ? null : stored);
            if (cached != null) {
              byte[] bytes = cached.getBytes(ib.a_2.a);
              // The limit of 262144 bytes is 256 × 1024. For example, a 300000-byte stored string
              // is discarded and the run behaves as if nothing was stored.
              if (bytes.length > 262144) {
                cached = null;
              }
            } else {
              cached = null;
            }
            loader.cachedJson = cached;
            // Setting the flag after cachedJson is filled keeps later runs from repeating the
            // read.
            loader.loaded = true;
          }
          la.i fetched;
          // A null json, or one for which ib.l_2.q0 returns true, leaves fetched null, which later
          // yields the reason "missing".
          if (json != null) {
            String candidate;
            if (!ib.l_2.q0(json)) {
              candidate = json;
            } else {
              candidate = null;
            }
            if (candidate != null) {
              Object parsed;
              try {
                // A throwing parse is wrapped instead of escaping, so a bad payload still falls
                // through to the stored or default config.
                parsed = parser.parseConfig(candidate);
              } catch (Throwable throwable) {
                parsed = new la.h_2(throwable);
              }
              fetched = new la.i(parsed);
            } else {
              fetched = null;
            }
          } else {
            fetched = null;
          }
          AdConfig2 providedConfig;
          if (fetched != null) {
            Object value = fetched.c;
            providedConfig = (AdConfig2) (value instanceof la.h_2 ? null : value);
          } else {
            providedConfig = null;
          }
          AdConfig2 cachedConfig;
          String lastGood;
          // The stored text is parsed only when the provided one produced no config, so a good
          // provided config skips this work.
          if (providedConfig == null && (lastGood = loader.cachedJson) != null) {
            Object parsed;
            try {
              parsed = parser.parseConfig(lastGood);
            } catch (Throwable throwable) {
              parsed = new la.h_2(throwable);
            }
            cachedConfig = (AdConfig2) (parsed instanceof la.h_2 ? null : parsed);
          } else {
            cachedConfig = null;
          }
          AdConfig2 used;
          // Preference order is provided, then stored, then a built-in config made from
          // "disabled".
          if (providedConfig == null) {
            if (cachedConfig == null) {
              w_2 empty;
              used = new AdConfig2("disabled", x_2.c, empty = w_2.c, empty, "");
            } else {
              used = cachedConfig;
            }
          } else {
            used = providedConfig;
          }
          Map actions = used.actions;
          String source;
          // The source label follows the same order: "provided", "last_good", or "default" when
          // neither parsed.
          if (providedConfig != null) {
            source = "provided";
          } else if (cachedConfig != null) {
            source = "last_good";
          } else {
            source = "default";
          }
          if (fetched != null) {
            parseError = la.i.a(fetched.c);
          }
          // The reason reads "missing" when nothing was fetched and "none" when la.i.a gives null.
          // An error from la.i.a maps by type: a JSONException gives "invalid_json", an
          // IllegalArgumentException or IllegalStateException gives "invalid_config", and any
          // other throwable gives "parse_failed".
          String reason = parseError == null ? fetched == null ? "missing" : "none"
              : parseError instanceof JSONException ? "invalid_json"
              : !(parseError instanceof IllegalArgumentException) && !(parseError instanceof IllegalStateException)
              ? "parse_failed" : "invalid_config";
          // Runs only with debugEnabled; it keeps action keys listed in AdConfigLoader.knownKeys
          // and source action names listed in AllowedKeys.keys.
          if (loader.debugEnabled) {
            Iterable keys = actions.keySet();
            ArrayList presentKeys = new ArrayList<>();
            for (Object o : keys) {
              String key = (String) o;
              if (AdConfigLoader.knownKeys.contains(key)) {
                presentKeys.add(o);
              }
            }
            List sortedKeys = m_2.z0(presentKeys);
            Iterable actionValues = (Iterable) actions.values();
            ArrayList sources = new ArrayList<>();
            for (AdActionConfig action : (Iterable<AdActionConfig>) actionValues) {
              ma.s_2.a0(ma.o_2.X((Iterable) action.groups), sources);
            }
            ArrayList sourceNames = new ArrayList<>(ma.o_2.W(sources, 10));
            int sourceCount = sources.size();
            int i = 0;
            while (i < sourceCount) {
              Object o = sources.get(i);
              i++;
              sourceNames.add(((AdSource) o).config.action);
            }
            ArrayList allowedNames = new ArrayList<>();
            int nameCount = sourceNames.size();
            int j = 0;
            while (j < nameCount) {
              Object o = sourceNames.get(j);
              j++;
              String name = (String) o;
              if (AllowedKeys.keys.contains(name)) {
                allowedNames.add(o);
              }
            }
            List filteredNames = m_2.z0((Iterable) m_2.F0(m_2.J0(allowedNames)));
            used.describe();
            ib.l_2.I0(16, used.mode);
            sortedKeys.size();
            actions.size();
            m_2.s0((Iterable) sortedKeys, ",", null, null, null, 62);
            m_2.s0((Iterable) filteredNames, ",", null, null, null, 62);
          }
          // The result is posted before the preferences write, so delivery does not wait on the
          // disk commit.
          loader.handler.post(new ConfigDeliveryTask(callback, used, source, providedConfig, cachedConfig, reason));
          if (providedConfig != null) {
            // The in-memory copy is updated even if the commit below fails, so later runs in this
            // process still fall back to this json.
            loader.cachedJson = json;
            try {
              context.getSharedPreferences("zeroping_ad_config", 0).edit().putString("last_good", json).commit();
            } catch (Throwable throwable) {
              // Persisting the config is best effort.
            }
          }
          return;
        }
      case 0x10:
        {
          AdFrequencyTracker tracker = (AdFrequencyTracker) first;
          za.a_2 onSaved = (za.a_2) second;
          AdFrequencyState state = (AdFrequencyState) third;
          Object saved;
          try {
            // commit returns whether the write succeeded; a throw is wrapped instead.
            saved = tracker.context.getSharedPreferences("zeroping_ad_frequency", 0).edit().putString("state", tracker.serialize(state))
                .commit();
          } catch (Throwable throwable) {
            saved = new la.h_2(throwable);
          }
          Boolean fallback = Boolean.FALSE;
          // A wrapped failure counts as false, so the callback sees false both for a failed commit
          // and for a thrown error.
          boolean committed = (Boolean) (saved instanceof la.h_2 ? fallback : saved);
          // With no callback the state is still saved, but nothing is posted.
          if (onSaved != null) {
            tracker.handler.post(new kp(committed, tracker, onSaved));
          }
          return;
        }
      case 0x11:
        {
          h4_2 loader = (h4_2) first;
          mc.l_2 callback = (mc.l_2) second;
          ThreadPoolExecutor executor = (ThreadPoolExecutor) third;
          try {
            t0.l_2 config = mc.d_2.h(loader.c);
            if (config == null) {
              // The throw goes to the catch below, so a missing config takes the same path as any
              // other failure.
              throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            t0.k_2 metadataLoader = (t0.k_2) config.a;
            // The executor is stored under the lock on field f of the config's a.
            synchronized (metadataLoader.f) {
              metadataLoader.h = executor;
            }
            config.a.a(new t0.i(callback, executor));
          } catch (Throwable throwable) {
            // On any failure the callback gets the throwable and the executor is shut down, so it
            // must not be shared with other work.
            callback.H(throwable);
            executor.shutdown();
          }
          return;
        }
      default:
        {
          y7.f_2 task = (y7.f_2) first;
          String key = (String) second;
          z7.c_2 container = (z7.c_2) third;
          j4.k_2 state = task.a;
          q6.b_2 connector = (q6.b_2) ((r7.b_2) state.d).get();
          // With no connector, nothing is logged or recorded.
          if (connector != null) {
            JSONObject metadata = container.e;
            // Both JSON objects need at least one entry, and the key needs a metadata entry with a
            // non-empty choiceId.
            if (metadata.length() >= 1) {
              JSONObject configs = container.b;
              if (configs.length() >= 1) {
                JSONObject entry = metadata.optJSONObject(key);
                if (entry != null) {
                  String choiceId = entry.optString("choiceId");
                  if (!choiceId.isEmpty()) {
                    // Each choice id is logged only once per key.
                    Map logged;
                    logged = (Map) state.e;
                    // The check and the put share one lock so two runs cannot both log the same
                    // pair. For example, logging key "k" with choiceId "c1" a second time returns
                    // here, while a later "c2" replaces it and logs again.
                    synchronized (logged) {
                      if (choiceId.equals(((Map) state.e).get(key))) {
                        return;
                      }
                      ((Map) state.e).put(key, choiceId);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("arm_key", key);
                    bundle.putString("arm_value", configs.optString(key));
                    bundle.putString("personalization_id", entry.optString("personalizationId"));
                    // The arm index is -1 when the entry has no armIndex.
                    bundle.putInt("arm_index", entry.optInt("armIndex", -1));
                    bundle.putString("group", entry.optString("group"));
                    q6.c_2 logger = (q6.c_2) connector;
                    // Two events go out in order: the assignment details, then a second bundle
                    // carrying only the choice id.
                    logger.a("fp", "personalization_assignment", bundle);
                    Bundle choiceBundle = new Bundle();
                    choiceBundle.putString("_fpid", choiceId);
                    logger.a("fp", "_fpc", choiceBundle);
                  }
                }
              }
            }
          }
          return;
        }
    }
  }
}
