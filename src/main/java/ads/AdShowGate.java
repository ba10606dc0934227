package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.ads.AdActionConfig;
import app.ads.AdSlotConfig;
import app.ads.SchedulerCallback;
import app.dispatch2.MultiTaskRunnable;
import app.dispatch3.ErrorReporter;
import app.dispatch3.NamedThreadFactory;
import app.dispatch3.TaskRunnable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides whether an ad may be shown. Checks return a reason string when blocked and null when
 * allowed. Show history lives in SourceStats and is persisted as JSON on one background thread.
 */
public final class AdShowGate {

    /** Reads the usage snapshot (first open, traffic total). */
    public final Function0 usageStore;
    public final Context appContext;
    public final ExecutorService executor;
    public final Handler mainHandler;

    public SourceStats state;

    public final ArrayList pendingListeners;

    public boolean loaded;

    public int sessionShowCount;

    public boolean stateDirty;

    public long createdAtElapsed;

    public Long pendingTime;

    public boolean unavailable;

    public long lastConnectFailTime;

    public AdShowGate(Context context, Function0 usageStore, AdManagerTask managerTask) {
        this.usageStore = usageStore;
        this.appContext = context.getApplicationContext();
        // A single thread runs tasks in submission order. The task queued below therefore runs
        // before any persist task queued later.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0, "ad-frequency", true));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.state = new SourceStats();
        this.pendingListeners = new ArrayList();
        // Elapsed realtime is used so that wall-clock changes do not shorten or stretch the
        // warm-up in getWarmupRemainingMillis.
        this.createdAtElapsed = SystemClock.elapsedRealtime();
        executor.execute(new TaskRunnable(this, 27, managerTask));
    }

    public static String getBlockReasonNow(AdShowGate adShowGate, boolean skipCaps, boolean allowBeforeFirstConnect, int mask) {
        // Bit 4 of mask forces allowBeforeFirstConnect off. No other bit is read here.
        return adShowGate.getBlockReason(System.currentTimeMillis(), skipCaps, (mask & 4) != 0 ? false : allowBeforeFirstConnect);
    }

    // Keeps the timestamps of the last seven days, at most 64 per key and at most 128 keys.
    public static void appendTimestamp(Map map, String str, long j) {
        List list = (List) map.get(str);
        Iterable timestamps = (Iterable) (list == null ? CollectionsKt.emptyList() : list);
        ArrayList arrayList = new ArrayList();
        Iterator it = timestamps.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            long longValue = ((Number) next).longValue();
            // Drops timestamps later than j (clock moved back) as well as those more than seven
            // days old.
            if (longValue <= j && j - longValue <= 604800000) {
                arrayList.add(next);
            }
        }
        // The new time goes last, so takeLast keeps it and the most recent earlier entries.
        map.put(str, CollectionsKt.takeLast(CollectionsKt.plus(arrayList, Long.valueOf(j)), 64));
        // Removes the first key in iteration order. In an insertion-ordered map, that can be the
        // key just written if it was added earliest.
        while (map.size() > 128) {
            map.remove(CollectionsKt.first(map.keySet()));
        }
    }

    /**
     * Failures are tracked only for types that have a failure cap. Without one, nothing is
     * recorded.
     */
    public static void recordLoadFailure(AdShowGate adShowGate, AdSourceConfig adSourceConfig, AdTypePolicy adTypePolicy) {
        long currentTimeMillis = System.currentTimeMillis();
        AdFailureCap adFailureCap = adTypePolicy.failureCap;
        if (adFailureCap == null) {
            return;
        }
        adShowGate.updateState(null, new SchedulerCallback(adSourceConfig, adShowGate, currentTimeMillis, adFailureCap));
    }

    /**
     * Runs the checks in order and returns the first reason found, or null to allow. skipCaps
     * skips everything after the session checks. ignoreSourceSilence skips only
     * source_silent_interval.
     */
    public static String getShowBlockReason(AdShowGate adShowGate, AdActionConfig adActionConfig, AdSourceConfig adSourceConfig, AdTypePolicy adTypePolicy, boolean skipCaps, boolean ignoreSourceSilence, boolean allowBeforeFirstConnect) {
        long currentTimeMillis = System.currentTimeMillis();
        String action = adActionConfig.action;
        AdSlotConfig slot = adSourceConfig.slot;
        AdFailureCap failureCap = adTypePolicy.failureCap;
        String sessionReason = adShowGate.getBlockReason(currentTimeMillis, skipCaps, allowBeforeFirstConnect);
        if (sessionReason != null) {
            return sessionReason;
        }
        if (!skipCaps) {
            UsageSnapshot usage = adShowGate.getUsageSnapshot();
            if (usage == null) {
                return "usage_unavailable";
            }
            // The threshold is in MB. For example, 50 needs 52,428,800 bytes.
            if (usage.totalTrafficBytes < adActionConfig.trafficThresholdMb * ((long) 1048576)) {
                return "traffic_threshold_not_met";
            }
            // j3 is the age since first open in ms. A negative age means the wall clock is before
            // first open.
            long j3 = currentTimeMillis - usage.firstOpenTimeMillis;
            if (j3 < 0) {
                return "clock_invalid";
            }
            String statisticsType = String.valueOf(slot.statisticsType);
            TrafficUnlock trafficUnlock = adTypePolicy.trafficUnlock;
            if (j3 < 86400000 && trafficUnlock != null) {
                // For example, trafficMb 10 with 35 MB used gives 3 unlocked shows. With
                // maxShowCount 5, the type blocks after 3 shows. From 60 MB the quotient exceeds 5
                // and the rule no longer blocks.
                long j4 = usage.totalTrafficBytes / (trafficUnlock.trafficMb * ((long) 1048576));
                if (j4 <= ((long) trafficUnlock.maxShowCount) && ((Number) adShowGate.state.typeShowCounts.getOrDefault(statisticsType, 0L)).longValue() >= j4) {
                    return "traffic_unlock_limit";
                }
            }
            List failures = (List) adShowGate.state.failures.get(statisticsType);
            List emptyList = CollectionsKt.emptyList();
            if (failures == null) {
                failures = emptyList;
            }
            if (failureCap != null) {
                Iterable failureTimes = (Iterable) failures;
                boolean isCollection = (failureTimes instanceof Collection);
                int i = 0;
                if (!isCollection || !((Collection) failureTimes).isEmpty()) {
                    for (Number number : (Iterable<Number>) failureTimes) {
                        long longValue = number.longValue();
                        // Counts failures inside the window and skips future-dated ones.
                        if (longValue <= currentTimeMillis && currentTimeMillis - longValue < 1000 * failureCap.windowSeconds) {
                            i++;
                        }
                    }
                }
                if (i >= failureCap.count) {
                    // The cooldown runs from the last entry of the list, taken as the latest
                    // failure.
                    Long lastFailure = (Long) CollectionsKt.lastOrNull(failures);
                    if (lastFailure != null && currentTimeMillis - lastFailure.longValue() < failureCap.cooldownSeconds * ((long) 1000)) {
                        return "load_failure_cooldown";
                    }
                }
            }
            Long cooldown = (Long) adShowGate.state.cooldowns.get(statisticsType);
            if (cooldown == null || cooldown.longValue() <= currentTimeMillis) {
                List show = (List) adShowGate.state.typeShows.get(statisticsType);
                // The type's rolling cap is checked first, then the action's. Either one reached
                // gives rolling_cap_reached.
                if (!isCapReached(show == null ? emptyList : show, adTypePolicy.showCap, currentTimeMillis)) {
                    Map map = adShowGate.state.actionShows;
                    // The old spelling of the disconnect key is stored under the new one.
                    List list = (List) map.get(action.equals("disconnect_success") ? "disconnect-success" : action);
                    if (!isCapReached(list == null ? emptyList : list, adActionConfig.showCap, currentTimeMillis)) {
                        Long l4;
                        List list4 = (List) adShowGate.state.typeShows.get(statisticsType);
                        long longValue5 = 0L;
                        if (list4 != null && (l4 = (Long) CollectionsKt.lastOrNull(list4)) != null) {
                            longValue5 = l4.longValue();
                        }
                        Long l5 = (Long) adShowGate.state.typeFinished.get(statisticsType);
                        // The global interval runs from the later of the type's last show and its
                        // last finish.
                        long longValue6 = Math.max(longValue5, l5 != null ? l5.longValue() : 0L);
                        // For example, globalIntervalSeconds 30 with the last finish at 100,000 ms
                        // and now at 120,000 ms: 20 s have passed, so the show is blocked.
                        if (adTypePolicy.globalIntervalSeconds > 0 && longValue6 > 0 && currentTimeMillis - longValue6 < ((long) 1000) * adTypePolicy.globalIntervalSeconds) {
                            return "global_interval";
                        }
                        // Unlike the other per-type maps, this key joins sdkName and
                        // statisticsType with a colon.
                        Long m = (Long) adShowGate.state.providerTypeShown.get(slot.sdkName + ":" + slot.statisticsType);
                        long longValue7 = m != null ? m.longValue() : 0L;
                        if (!ignoreSourceSilence) {
                            long longValue8 = adTypePolicy.silentTimeSeconds;
                            if (longValue8 > 0) {
                                if (longValue7 > 0 && currentTimeMillis - longValue7 < ((long) 1000) * longValue8) {
                                    return "source_silent_interval";
                                }
                            }
                        }
                        // The action interval is measured from the type's last show, not from this
                        // action's own last show.
                        if (longValue5 > 0) {
                            if (currentTimeMillis - longValue5 < ((long) 1000) * adActionConfig.intervalSeconds) {
                                return "action_interval";
                            }
                        }
                        long longValue10 = adActionConfig.publicIntervalSeconds;
                        // A lastPublic of zero means no public show is recorded, so the interval
                        // is skipped.
                        if (longValue10 > 0 && adShowGate.state.lastPublic > 0) {
                            if (currentTimeMillis - adShowGate.state.lastPublic < ((long) 1000) * longValue10) {
                                return "public_interval";
                            }
                        }
                        List show2 = (List) adShowGate.state.actionShows.get(action.equals("disconnect_success") ? "disconnect-success" : action);
                        // An action never shown before must wait firstIntervalSeconds after first
                        // open.
                        if ((show2 == null || show2.isEmpty()) && j3 < ((long) 1000) * adActionConfig.firstIntervalSeconds) {
                            return "first_action_interval";
                        }
                        return null;
                    }
                }
                return "rolling_cap_reached";
            }
            // Reached when the stored per-type cooldown time is still ahead of now.
            return "load_failure_cooldown";
        }
        return null;
    }

    /**
     * Rebuilds SourceStats from stored JSON. Text longer than 262,144 chars, or an oversized or
     * negative list section, is reported through ErrorReporter.fail. Scalars are clamped instead.
     */
    public static SourceStats parseState(String str) throws JSONException {
        if (str.length() <= 262144) {
            JSONObject jSONObject = new JSONObject(str); // Throws
            LinkedHashMap typeShows = readListMap("type_shows", jSONObject); // Throws
            LinkedHashMap typeShowCounts = readLongMap("type_show_counts", jSONObject); // Throws
            // Lists hold at most 64 timestamps, so a stored count may exceed the list size. It is
            // never allowed to be smaller.
            for (Map.Entry entry : (Set<Map.Entry>) typeShows.entrySet()) {
                String str3 = (String) entry.getKey();
                List list = (List) entry.getValue();
                typeShowCounts.put(
                        str3,
                        Math.max(
                                ((Number) typeShowCounts.getOrDefault(str3, Long.valueOf(0L))).longValue(),
                                list.size()));
            }
            LinkedHashMap actionShows = new LinkedHashMap();
            LinkedHashMap linkedHashMap2 = readListMap("action_shows", jSONObject); // Throws
            for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap2.entrySet()) {
                String str4 = (String) entry2.getKey();
                List list2 = (List) entry2.getValue();
                // Both spellings merge under the hyphenated key, sorted, with the newest 64 kept.
                if (str4.equals("disconnect_success")) {
                    str4 = "disconnect-success";
                }
                List list3 = (List) actionShows.get(str4);
                if (list3 == null) {
                    list3 = CollectionsKt.emptyList();
                }
                actionShows.put(
                        str4,
                        CollectionsKt.takeLast(
                                CollectionsKt.sorted(CollectionsKt.plus((Collection) list2, (Iterable) list3)), 64));
            }
            boolean firstConnect = jSONObject.optBoolean("first_connect");
            long longValue2 = jSONObject.optLong("day");
            // day_count is clamped to 0..10, which matches the daily cap in getBlockReason.
            // Negative day and times become 0.
            return new SourceStats(
                    firstConnect,
                    longValue2 < 0 ? 0L : longValue2,
                    RangesKt.coerceIn(jSONObject.optInt("day_count"), 0, 10),
                    Math.max(jSONObject.optLong("last_shown"), 0L),
                    Math.max(jSONObject.optLong("last_public"), 0L),
                    typeShows,
                    readLongMap("type_finished", jSONObject),
                    actionShows,
                    readListMap("failures", jSONObject),
                    readLongMap("cooldowns", jSONObject),
                    typeShowCounts,
                    readLongMap("provider_type_shown", jSONObject));
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    /**
     * A missing section gives an empty map. More than 128 keys, more than 64 entries in one list,
     * or a negative timestamp is a failed requirement. Each list comes back sorted ascending.
     */
    public static final LinkedHashMap readListMap(String str, JSONObject jSONObject) throws JSONException {
        JSONObject optJSONObject = jSONObject.optJSONObject(str);
        if (optJSONObject == null) {
            return new LinkedHashMap();
        }
        if (optJSONObject.length() <= 128) {
            Iterator<String> keys = optJSONObject.keys();
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            while (keys.hasNext()) {
                String str2 = keys.next();
                JSONArray jSONArray = optJSONObject.getJSONArray(str2); // Throws
                if (jSONArray.length() > 64) {
                    ErrorReporter.fail("Failed requirement.");
                    return null;
                }
                ArrayList arrayList = new ArrayList(jSONArray.length());
                for (int index = 0; index < jSONArray.length(); index++) {
                    // getLong throws JSONException for values that are not numeric.
                    long j = jSONArray.getLong(index); // Throws
                    if (j < 0) {
                        ErrorReporter.fail("Failed requirement.");
                        return null;
                    }
                    arrayList.add(Long.valueOf(j));
                }
                linkedHashMap.put(str2, CollectionsKt.sorted(arrayList));
            }
            return new LinkedHashMap(linkedHashMap);
        } else {
            ErrorReporter.fail("Failed requirement.");
            return null;
        }
    }

    /**
     * Unlike readListMap, negative values are clamped to 0 rather than rejected.
     */
    public static final LinkedHashMap<String, Long> readLongMap(String str, JSONObject jSONObject) throws JSONException {
        JSONObject optJSONObject = jSONObject.optJSONObject(str);
        if (optJSONObject == null) {
            return new LinkedHashMap<String, Long>();
        }
        if (optJSONObject.length() <= 128) {
            Iterator<String> keys = optJSONObject.keys();
            Map map = new LinkedHashMap();
            Iterator it = keys;
            while (it.hasNext()) {
                Object next = it.next();
                String key = (String) next;
                long j = optJSONObject.getLong(key); // Throws
                map.put(key, Long.valueOf(j < 0 ? 0L : j));
            }
            return new LinkedHashMap<String, Long>(map);
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public static final JSONObject listMapToJson(Map map) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            jSONObject.put((String) entry.getKey(), new JSONArray((Collection) entry.getValue()));
        }
        return jSONObject;
    }

    /**
     * True when at least count timestamps fall within the last windowSeconds, ignoring future
     * ones. A null cap never blocks. For example, count 3 with window 3600 blocks while three
     * shows are under an hour old.
     */
    public static final boolean isCapReached(List timestamps, AdRollingCap adRollingCap, long j) {
        if (adRollingCap != null) {
            Iterable iterable = (Iterable) timestamps;
            int i = 0;
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                for (Object timestamp : (Iterable<Object>) iterable) {
                    long longValue = ((Number) timestamp).longValue();
                    if (longValue <= j && j - longValue < adRollingCap.windowSeconds * 1000) {
                        i++;
                    }
                }
            }
            if (i >= adRollingCap.count) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks shared by all types. skipCaps bypasses only the first-connect, session and daily
     * caps. The load, clock and connect-failure checks always apply.
     */
    public final String getBlockReason(long now, boolean skipCaps, boolean allowBeforeFirstConnect) {

        if (!this.loaded) {
            return "frequency_restoring";
        }
        if (this.unavailable) {
            return "frequency_unavailable";
        }
        UsageSnapshot usage = getUsageSnapshot();
        if (usage == null) {
            return "usage_unavailable";
        }
        // A recorded time later than now means the clock moved back. Every show is blocked until
        // the clock catches up.
        if (now < usage.firstOpenTimeMillis || now < this.state.lastShown || now < this.lastConnectFailTime) {
            return "clock_invalid";
        }
        // Blocks for ten minutes after a connect failure.
        if (this.lastConnectFailTime > 0 && now - this.lastConnectFailTime < 600000) {
            return "recent_connect_failed";
        }
        if (!skipCaps) {
            if (!this.state.firstConnect && !allowBeforeFirstConnect) {
                return "first_connect_not_done";
            }
            // sessionShowCount is in memory only; serializeState does not write it.
            if (this.sessionShowCount >= 10) {
                return "session_cap_reached";
            }
            // Day number in UTC. For example, 172,800,000 ms is day 2. A stored day ahead of today
            // also blocks.
            long j3 = now / 86400000;
            if (j3 < this.state.day || (j3 == this.state.day && this.state.dayCount >= 10)) {
                return "daily_cap_reached";
            }
        }
        return null;
    }

    /**
     * Writes every section parseState reads, plus first_open taken from the usage snapshot. Fails
     * when usage is unavailable.
     */
    public final String serializeState(SourceStats sVar) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        UsageSnapshot usage = getUsageSnapshot();
        if (usage == null) {
            throw new IllegalStateException("Required value was null.");
        }
        jSONObject.put("first_open", usage.firstOpenTimeMillis);
        jSONObject.put("first_connect", sVar.firstConnect);
        jSONObject.put("day", sVar.day);
        jSONObject.put("day_count", sVar.dayCount);
        jSONObject.put("last_shown", sVar.lastShown);
        jSONObject.put("last_public", sVar.lastPublic);
        jSONObject.put("type_shows", listMapToJson(sVar.typeShows));
        jSONObject.put("action_shows", listMapToJson(sVar.actionShows));
        jSONObject.put("failures", listMapToJson(sVar.failures));
        jSONObject.put("cooldowns", new JSONObject(Objects.requireNonNull(sVar.cooldowns)));
        jSONObject.put("type_show_counts", new JSONObject(Objects.requireNonNull(sVar.typeShowCounts)));
        jSONObject.put("type_finished", new JSONObject(Objects.requireNonNull(sVar.typeFinished)));
        jSONObject.put("provider_type_shown", new JSONObject(Objects.requireNonNull(sVar.providerTypeShown)));
        String jSONObject2 = jSONObject.toString();
        return jSONObject2;
    }

    /**
     * The update is applied to memory at once. Before loading completes, it is also kept in
     * pendingListeners. Until loading completes, or while the store is unavailable, nothing is
     * persisted and the callback runs right away.
     */
    public final void updateState(Function0 callback, Function1 update) {
        update.invoke(this.state);
        if (!this.loaded) {
            this.pendingListeners.add(update);
        }
        if (!this.loaded || this.unavailable) {
            if (callback != null) {
                callback.invoke();
                return;
            }
            return;
        }
        persistState(callback);
    }

    /**
     * Builds a new SourceStats with new maps before queuing, so the background write does not hold
     * the live state object.
     */
    public final void persistState(Function0 callback) {
        SourceStats sVar = this.state;
        Map map = sVar.typeShows;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object key = entry.getKey();
            Iterable iterable = (Iterable) entry.getValue();
            linkedHashMap.put(key, CollectionsKt.toMutableList(iterable));
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap(linkedHashMap);
        Map map2 = this.state.actionShows;
        LinkedHashMap linkedHashMap3 = new LinkedHashMap();
        for (Map.Entry entry2 : (Set<Map.Entry>) map2.entrySet()) {
            Object key2 = entry2.getKey();
            Iterable iterable2 = (Iterable) entry2.getValue();
            linkedHashMap3.put(key2, CollectionsKt.toMutableList(iterable2));
        }
        LinkedHashMap linkedHashMap4 = new LinkedHashMap(linkedHashMap3);
        LinkedHashMap typeFinishedCopy = new LinkedHashMap(this.state.typeFinished);
        Map map3 = this.state.failures;
        LinkedHashMap linkedHashMap5 = new LinkedHashMap();
        for (Map.Entry entry3 : (Set<Map.Entry>) map3.entrySet()) {
            Object key3 = entry3.getKey();
            Iterable iterable3 = (Iterable) entry3.getValue();
            linkedHashMap5.put(key3, CollectionsKt.toMutableList(iterable3));
        }
        LinkedHashMap linkedHashMap6 = new LinkedHashMap(linkedHashMap5);
        LinkedHashMap cooldownsCopy = new LinkedHashMap(this.state.cooldowns);
        LinkedHashMap typeShowCountsCopy = new LinkedHashMap(this.state.typeShowCounts);
        LinkedHashMap providerTypeShownCopy = new LinkedHashMap(this.state.providerTypeShown);
        boolean firstConnect = sVar.firstConnect;
        long day = sVar.day;
        int dayCount = sVar.dayCount;
        long lastShown = sVar.lastShown;
        long lastPublic = sVar.lastPublic;
        SourceStats stats2 = new SourceStats(firstConnect, day, dayCount, lastShown, lastPublic, linkedHashMap2, typeFinishedCopy, linkedHashMap4, linkedHashMap6, cooldownsCopy, typeShowCountsCopy, providerTypeShownCopy);
        MultiTaskRunnable persistTask = new MultiTaskRunnable(19, this, callback, stats2);
        this.executor.execute(persistTask);
    }

    /**
     * Takes the state read at start (TaskRunnable 27): the updates made meanwhile are applied to it
     * again and saved, and a failed read leaves the store unavailable. The task runs last.
     */
    public final void onStateLoaded(SourceStats loadedState, boolean failed, Function0 task) {
        this.state = loadedState;
        for (Object update : this.pendingListeners) {
            ((Function1) update).invoke(loadedState);
        }
        boolean changed = !this.pendingListeners.isEmpty();
        this.pendingListeners.clear();
        this.loaded = true;
        this.unavailable = failed;
        if (changed && !failed) {
            persistState(null);
        }
        task.invoke();
    }

    /**
     * Counts down 2 s from construction on the elapsed clock, then stays at 0. For example, 500 ms
     * after construction it returns 1500.
     */
    public final long getWarmupRemainingMillis() {
        long j = 2000 - (SystemClock.elapsedRealtime() - this.createdAtElapsed);
        if (j < 0) {
            return 0L;
        }
        return j;
    }

    /**
     * A store exception, a firstOpenTimeMillis of 0 or less, or negative traffic all give null.
     * The block checks report that as usage_unavailable.
     */
    public final UsageSnapshot getUsageSnapshot() {

        UsageSnapshot snapshot;
        try {
            snapshot = (UsageSnapshot) this.usageStore.invoke();
        } catch (Throwable th) {
            snapshot = null;
        }
        if (snapshot != null && snapshot.firstOpenTimeMillis > 0 && snapshot.totalTrafficBytes >= 0) {
            return snapshot;
        }
        return null;
    }
}
