/*
 * Decides whether an ad may be shown now, returning a short reason string when blocked and null
 * when allowed. The show, failure and cooldown history lives in a SourceStats that starts empty
 * and is replaced by onStateLoaded after the read queued by the constructor. updateState changes
 * the in-memory state at once and, once loaded and available, persistState hands a copy to the
 * single-thread executor. getBlockReason holds the session-wide checks, and getShowBlockReason
 * adds per-type and per-action rules on top. parseState and serializeState convert the state from
 * and to JSON.
 */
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

public final class AdShowGate {

    /** Reads the usage snapshot (first open, traffic total). */
    public final Function0 usageStore;
    public final Context appContext;
    /**
     * A single thread runs tasks in submission order, so the start-up read runs before any persist
     * task and snapshots are written in the order they were taken.
     */
    public final ExecutorService executor;
    public final Handler mainHandler;

    /**
     * Starts as an empty SourceStats and is replaced whole by onStateLoaded. Every update mutates
     * the current instance in place.
     */
    public SourceStats state;

    /**
     * Update functions applied before loading finished. onStateLoaded replays them onto the loaded
     * state so they are not lost when the empty state is replaced.
     */
    public final ArrayList pendingListeners;

    /**
     * False until onStateLoaded runs. Until then getBlockReason answers frequency_restoring and
     * updateState does not persist.
     */
    public boolean loaded;

    /**
     * At 10 or more, getBlockReason returns session_cap_reached unless caps are skipped.
     */
    public int sessionShowCount;

    public boolean stateDirty;

    /**
     * Measured on the elapsedRealtime clock, so wall-clock changes do not shorten or stretch the
     * warm-up.
     */
    public long createdAtElapsed;

    public Long pendingTime;

    /**
     * Set when the start-up read failed. It blocks every show with frequency_unavailable and stops
     * updateState from persisting.
     */
    public boolean unavailable;

    /**
     * Wall-clock milliseconds. A failure within the last 600000 ms (10 minutes) blocks shows, and
     * a time later than now counts as clock_invalid.
     */
    public long lastConnectFailTime;

    public AdShowGate(Context context, Function0 usageStore, AdManagerTask managerTask) {
        this.usageStore = usageStore;
        this.appContext = context.getApplicationContext();
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0, "ad-frequency", true));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.state = new SourceStats();
        this.pendingListeners = new ArrayList();
        this.createdAtElapsed = SystemClock.elapsedRealtime();
        // Queued after every field is set, and as the executor's first task, so later persist
        // tasks run after the read.
        executor.execute(new TaskRunnable(this, 27, managerTask));
    }

    /**
     * When bit 4 of mask is set, allowBeforeFirstConnect is replaced by false; other bits change
     * nothing. For example, mask 4 with true passes false, while mask 0 with true passes true.
     */
    public static String getBlockReasonNow(AdShowGate adShowGate, boolean skipCaps, boolean allowBeforeFirstConnect, int mask) {
        return adShowGate.getBlockReason(System.currentTimeMillis(), skipCaps, (mask & 4) != 0 ? false : allowBeforeFirstConnect);
    }

    // Keeps the timestamps of the last seven days, at most 64 per key and at most 128 keys.
    public static void appendTimestamp(Map map, String key, long now) {
        List stored = (List) map.get(key);
        Iterable timestamps = stored == null ? CollectionsKt.emptyList() : stored;
        ArrayList kept = new ArrayList();
        Iterator it = timestamps.iterator();
        while (it.hasNext()) {
            Object timestamp = it.next();
            long time = ((Number) timestamp).longValue();
            // Drops timestamps later than now (clock moved back) as well as those more than seven
            // days old.
            if (time <= now && now - time <= 604800000) {
                kept.add(timestamp);
            }
        }
        // Every kept time is at most now, so appending now keeps an ascending list ascending, and
        // takeLast(64) drops the oldest. With 64 kept times, the result is the newest 63 of them
        // plus now.
        map.put(key, CollectionsKt.takeLast(CollectionsKt.plus(kept, Long.valueOf(now)), 64));
        // Evicts keys in the map's iteration order. For an insertion-ordered LinkedHashMap the
        // oldest key goes first, and re-putting an existing key does not move it.
        while (map.size() > 128) {
            map.remove(CollectionsKt.first(map.keySet()));
        }
    }

    /**
     * Records nothing when the type has no failure cap. Otherwise the time is read once here and
     * handed, with the cap, to the update applied through updateState without a completion
     * callback.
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
     * Checks run in a fixed order and the first hit is returned. skipCaps bypasses every rule
     * below the session checks but not the loading, usage, clock and connect-failure checks.
     * ignoreSourceSilence drops only the per-source silence rule.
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
            // The threshold is in MB at 1048576 bytes each. A threshold of 50 needs at least
            // 52428800 bytes of traffic.
            if (usage.totalTrafficBytes < adActionConfig.trafficThresholdMb * ((long) 1048576)) {
                return "traffic_threshold_not_met";
            }
            // sinceFirstOpen is the age since first open in ms. A negative age means the wall clock
            // is before first open.
            long sinceFirstOpen = currentTimeMillis - usage.firstOpenTimeMillis;
            if (sinceFirstOpen < 0) {
                return "clock_invalid";
            }
            // String.valueOf gives the key used for every per-type map below.
            String statisticsType = String.valueOf(slot.statisticsType);
            TrafficUnlock trafficUnlock = adTypePolicy.trafficUnlock;
            // Within 86400000 ms (one day) of first open, each trafficMb of traffic unlocks one
            // show of the type. The rule stops limiting once the unlocked number exceeds
            // maxShowCount. For example, with trafficMb 10, 25 MB used unlocks 2 shows, so a type
            // already counted at 2 shows is blocked.
            if (sinceFirstOpen < 86400000 && trafficUnlock != null) {
                long unlockedShows = usage.totalTrafficBytes / (trafficUnlock.trafficMb * ((long) 1048576));
                if (unlockedShows <= ((long) trafficUnlock.maxShowCount) && adShowGate.state.typeShowCounts.getOrDefault(statisticsType, 0L).longValue() >= unlockedShows) {
                    return "traffic_unlock_limit";
                }
            }
            List failures = adShowGate.state.failures.get(statisticsType);
            List emptyList = CollectionsKt.emptyList();
            if (failures == null) {
                failures = emptyList;
            }
            if (failureCap != null) {
                boolean isCollection = (failures instanceof Collection);
                int recentFailures = 0;
                if (!isCollection || !failures.isEmpty()) {
                    for (Number failure : (Iterable<Number>) failures) {
                        long failureTime = failure.longValue();
                        // Counts failures inside the window and skips future-dated ones.
                        if (failureTime <= currentTimeMillis && currentTimeMillis - failureTime < 1000 * failureCap.windowSeconds) {
                            recentFailures++;
                        }
                    }
                }
                // Blocking needs both conditions: count failures inside the window, and the newest
                // stored failure younger than the cooldown. lastOrNull relies on the ascending
                // order kept by readListMap and appendTimestamp. For example, with count 3, window
                // 600 s and cooldown 120 s, three failures within ten minutes block until 120 s
                // after the last one.
                if (recentFailures >= failureCap.count) {
                    Long lastFailure = (Long) CollectionsKt.lastOrNull(failures);
                    if (lastFailure != null && currentTimeMillis - lastFailure.longValue() < failureCap.cooldownSeconds * ((long) 1000)) {
                        return "load_failure_cooldown";
                    }
                }
            }
            // A type cooldown later than now blocks at once and falls through to the final
            // load_failure_cooldown. An entry at or before now is ignored.
            Long cooldown = adShowGate.state.cooldowns.get(statisticsType);
            if (cooldown == null || cooldown.longValue() <= currentTimeMillis) {
                List typeShowTimes = adShowGate.state.typeShows.get(statisticsType);
                // The type's rolling cap is checked before the action's cap. Either one being
                // reached ends in rolling_cap_reached.
                if (!isCapReached(typeShowTimes == null ? emptyList : typeShowTimes, adTypePolicy.showCap, currentTimeMillis)) {
                    // The old spelling of the disconnect key is stored under the new one.
                    List actionShowTimes = adShowGate.state.actionShows.get(action.equals("disconnect_success") ? "disconnect-success" : action);
                    if (!isCapReached(actionShowTimes == null ? emptyList : actionShowTimes, adActionConfig.showCap, currentTimeMillis)) {
                        Long lastTypeShowValue;
                        List typeShowHistory = adShowGate.state.typeShows.get(statisticsType);
                        long lastTypeShow = 0L;
                        if (typeShowHistory != null && (lastTypeShowValue = (Long) CollectionsKt.lastOrNull(typeShowHistory)) != null) {
                            lastTypeShow = lastTypeShowValue.longValue();
                        }
                        Long lastTypeFinish = adShowGate.state.typeFinished.get(statisticsType);
                        // Activity counts from the later of the newest show and the last finish
                        // time recorded by FinishedTimeUpdater. For example, with a 30-second
                        // global interval, a finish 10 s ago blocks even if the last show was an
                        // hour ago.
                        long lastTypeActivity = Math.max(lastTypeShow, lastTypeFinish != null ? lastTypeFinish.longValue() : 0L);
                        if (adTypePolicy.globalIntervalSeconds > 0 && lastTypeActivity > 0 && currentTimeMillis - lastTypeActivity < ((long) 1000) * adTypePolicy.globalIntervalSeconds) {
                            return "global_interval";
                        }
                        // Keyed per source as sdkName plus ":" plus statistics type, so one
                        // source's silence does not hold back another source of the same type.
                        Long sourceShownValue = adShowGate.state.providerTypeShown.get(slot.sdkName + ":" + slot.statisticsType);
                        long lastSourceShow = sourceShownValue != null ? sourceShownValue.longValue() : 0L;
                        if (!ignoreSourceSilence) {
                            long silentSeconds = adTypePolicy.silentTimeSeconds;
                            if (silentSeconds > 0) {
                                if (lastSourceShow > 0 && currentTimeMillis - lastSourceShow < ((long) 1000) * silentSeconds) {
                                    return "source_silent_interval";
                                }
                            }
                        }
                        // Uses the action's intervalSeconds but measures from the type's newest
                        // show, not from the action's own last show.
                        if (lastTypeShow > 0) {
                            if (currentTimeMillis - lastTypeShow < ((long) 1000) * adActionConfig.intervalSeconds) {
                                return "action_interval";
                            }
                        }
                        long publicIntervalSeconds = adActionConfig.publicIntervalSeconds;
                        // lastPublic is a single timestamp shared by all types; zero means no
                        // public show was recorded.
                        if (publicIntervalSeconds > 0 && adShowGate.state.lastPublic > 0) {
                            if (currentTimeMillis - adShowGate.state.lastPublic < ((long) 1000) * publicIntervalSeconds) {
                                return "public_interval";
                            }
                        }
                        List actionShowHistory = adShowGate.state.actionShows.get(action.equals("disconnect_success") ? "disconnect-success" : action);
                        // Applies only while the action has no recorded shows: it stays blocked
                        // until firstIntervalSeconds have passed since first open.
                        if ((actionShowHistory == null || actionShowHistory.isEmpty()) && sinceFirstOpen < ((long) 1000) * adActionConfig.firstIntervalSeconds) {
                            return "first_action_interval";
                        }
                        return null;
                    }
                }
                return "rolling_cap_reached";
            }
            return "load_failure_cooldown";
        }
        return null;
    }

    public static SourceStats parseState(String text) throws JSONException {
        // Inputs longer than 262144 characters go straight to ErrorReporter.fail, as do the
        // oversized or negative sections rejected by readListMap.
        if (text.length() <= 262144) {
            JSONObject root = new JSONObject(text); // Throws
            LinkedHashMap typeShows = readListMap("type_shows", root); // Throws
            LinkedHashMap typeShowCounts = readLongMap("type_show_counts", root); // Throws
            for (Map.Entry entry : (Set<Map.Entry>) typeShows.entrySet()) {
                String type = (String) entry.getKey();
                List shows = (List) entry.getValue();
                // Raises each stored count to at least the number of kept timestamps, so a count
                // never reads lower than the history beside it.
                typeShowCounts.put(
                        type,
                        Math.max(
                                ((Number) typeShowCounts.getOrDefault(type, Long.valueOf(0L))).longValue(),
                                shows.size()));
            }
            LinkedHashMap actionShows = new LinkedHashMap();
            LinkedHashMap storedActionShows = readListMap("action_shows", root); // Throws
            for (Map.Entry actionEntry : (Set<Map.Entry>) storedActionShows.entrySet()) {
                String action = (String) actionEntry.getKey();
                List shows = (List) actionEntry.getValue();
                // Folds the old disconnect spelling into the new key. Both lists are merged,
                // sorted and cut to the newest 64. For example, 40 times under each spelling give
                // 80, of which the latest 64 remain.
                if (action.equals("disconnect_success")) {
                    action = "disconnect-success";
                }
                List merged = (List) actionShows.get(action);
                if (merged == null) {
                    merged = CollectionsKt.emptyList();
                }
                actionShows.put(
                        action,
                        CollectionsKt.takeLast(
                                CollectionsKt.sorted(CollectionsKt.plus((Collection) shows, (Iterable) merged)), 64));
            }
            boolean firstConnect = root.optBoolean("first_connect");
            long day = root.optLong("day");
            // Clamps the scalars: a negative day becomes 0, day_count is held in 0..10, and
            // last_shown and last_public are at least 0. The first_open value written by
            // serializeState is not read back; the first-open time comes from the usage store
            // instead.
            return new SourceStats(
                    firstConnect,
                    day < 0 ? 0L : day,
                    RangesKt.coerceIn(root.optInt("day_count"), 0, 10),
                    Math.max(root.optLong("last_shown"), 0L),
                    Math.max(root.optLong("last_public"), 0L),
                    typeShows,
                    readLongMap("type_finished", root),
                    actionShows,
                    readListMap("failures", root),
                    readLongMap("cooldowns", root),
                    typeShowCounts,
                    readLongMap("provider_type_shown", root));
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    /**
     * Returns an empty map when the section is absent. More than 128 keys, more than 64 times
     * under a key, or any negative time goes to ErrorReporter.fail. Each list is sorted ascending,
     * which the lastOrNull and takeLast callers depend on.
     */
    public static final LinkedHashMap readListMap(String name, JSONObject root) throws JSONException {
        JSONObject section = root.optJSONObject(name);
        if (section == null) {
            return new LinkedHashMap();
        }
        if (section.length() <= 128) {
            Iterator<String> keys = section.keys();
            LinkedHashMap result = new LinkedHashMap();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray times = section.getJSONArray(key); // Throws
                if (times.length() > 64) {
                    ErrorReporter.fail("Failed requirement.");
                    return null;
                }
                ArrayList list = new ArrayList(times.length());
                for (int index = 0; index < times.length(); index++) {
                    long time = times.getLong(index); // Throws
                    if (time < 0) {
                        ErrorReporter.fail("Failed requirement.");
                        return null;
                    }
                    list.add(Long.valueOf(time));
                }
                result.put(key, CollectionsKt.sorted(list));
            }
            return new LinkedHashMap(result);
        } else {
            ErrorReporter.fail("Failed requirement.");
            return null;
        }
    }

    /**
     * Unlike readListMap, negative values are clamped to 0 rather than rejected; only more than
     * 128 keys goes to ErrorReporter.fail.
     */
    public static final LinkedHashMap<String, Long> readLongMap(String name, JSONObject root) throws JSONException {
        JSONObject section = root.optJSONObject(name);
        if (section == null) {
            return new LinkedHashMap<String, Long>();
        }
        if (section.length() <= 128) {
            Iterator<String> keys = section.keys();
            Map result = new LinkedHashMap();
            while (keys.hasNext()) {
                String key = keys.next();
                long value = section.getLong(key); // Throws
                result.put(key, Long.valueOf(value < 0 ? 0L : value));
            }
            return new LinkedHashMap<String, Long>(result);
        }
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public static final JSONObject listMapToJson(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            json.put((String) entry.getKey(), new JSONArray((Collection) entry.getValue()));
        }
        return json;
    }

    /**
     * A null cap is never reached. Otherwise it counts times that are not in the future and are
     * younger than the window. For example, with count 2 and window 3600 s, shows 10 and 50
     * minutes ago reach the cap. A count of zero is always reached.
     */
    public static final boolean isCapReached(List timestamps, AdRollingCap adRollingCap, long now) {
        if (adRollingCap != null) {
            int recentCount = 0;
            if (!(timestamps instanceof Collection) || !timestamps.isEmpty()) {
                for (Object timestamp : (Iterable<Object>) timestamps) {
                    long time = ((Number) timestamp).longValue();
                    if (time <= now && now - time < adRollingCap.windowSeconds * 1000) {
                        recentCount++;
                    }
                }
            }
            if (recentCount >= adRollingCap.count) {
                return true;
            }
        }
        return false;
    }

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
        // Any of these times lying after now means the wall clock went back, so no interval
        // measured against it can be trusted.
        if (now < usage.firstOpenTimeMillis || now < this.state.lastShown || now < this.lastConnectFailTime) {
            return "clock_invalid";
        }
        if (this.lastConnectFailTime > 0 && now - this.lastConnectFailTime < 600000) {
            return "recent_connect_failed";
        }
        if (!skipCaps) {
            if (!this.state.firstConnect && !allowBeforeFirstConnect) {
                return "first_connect_not_done";
            }
            if (this.sessionShowCount >= 10) {
                return "session_cap_reached";
            }
            // The day number is whole UTC days since the epoch. A stored day later than today
            // means the clock went back. A later day passes without resetting dayCount here,
            // because only an equal day compares the count.
            long today = now / 86400000;
            if (today < this.state.day || (today == this.state.day && this.state.dayCount >= 10)) {
                return "daily_cap_reached";
            }
        }
        return null;
    }

    public final String serializeState(SourceStats stats) throws JSONException {

        JSONObject json = new JSONObject();
        // Fails with IllegalStateException when no valid usage snapshot is available, since
        // first_open is written from it.
        UsageSnapshot usage = getUsageSnapshot();
        if (usage == null) {
            throw new IllegalStateException("Required value was null.");
        }
        json.put("first_open", usage.firstOpenTimeMillis);
        json.put("first_connect", stats.firstConnect);
        json.put("day", stats.day);
        json.put("day_count", stats.dayCount);
        json.put("last_shown", stats.lastShown);
        json.put("last_public", stats.lastPublic);
        json.put("type_shows", listMapToJson(stats.typeShows));
        json.put("action_shows", listMapToJson(stats.actionShows));
        json.put("failures", listMapToJson(stats.failures));
        json.put("cooldowns", new JSONObject(Objects.requireNonNull(stats.cooldowns)));
        json.put("type_show_counts", new JSONObject(Objects.requireNonNull(stats.typeShowCounts)));
        json.put("type_finished", new JSONObject(Objects.requireNonNull(stats.typeFinished)));
        json.put("provider_type_shown", new JSONObject(Objects.requireNonNull(stats.providerTypeShown)));
        return json.toString();
    }

    /**
     * The update runs on the in-memory state first. Before loading it is also queued, so it runs
     * once on the placeholder state and once more on the loaded state. While not loaded or
     * unavailable, the callback runs at once without a save; otherwise it goes to the persist
     * task.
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
     * Copies every list and map so the executor thread serializes a snapshot while later updates
     * keep mutating state. The stored timestamps are immutable Long values.
     */
    public final void persistState(Function0 callback) {
        SourceStats current = this.state;
        Map typeShows = current.typeShows;
        LinkedHashMap typeShowLists = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) typeShows.entrySet()) {
            Object key = entry.getKey();
            Iterable times = (Iterable) entry.getValue();
            typeShowLists.put(key, CollectionsKt.toMutableList(times));
        }
        LinkedHashMap typeShowsCopy = new LinkedHashMap(typeShowLists);
        Map actionShows = this.state.actionShows;
        LinkedHashMap actionShowLists = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) actionShows.entrySet()) {
            Object key = entry.getKey();
            Iterable times = (Iterable) entry.getValue();
            actionShowLists.put(key, CollectionsKt.toMutableList(times));
        }
        LinkedHashMap actionShowsCopy = new LinkedHashMap(actionShowLists);
        LinkedHashMap typeFinishedCopy = new LinkedHashMap(this.state.typeFinished);
        Map failures = this.state.failures;
        LinkedHashMap failureLists = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) failures.entrySet()) {
            Object key = entry.getKey();
            Iterable times = (Iterable) entry.getValue();
            failureLists.put(key, CollectionsKt.toMutableList(times));
        }
        LinkedHashMap failuresCopy = new LinkedHashMap(failureLists);
        LinkedHashMap cooldownsCopy = new LinkedHashMap(this.state.cooldowns);
        LinkedHashMap typeShowCountsCopy = new LinkedHashMap(this.state.typeShowCounts);
        LinkedHashMap providerTypeShownCopy = new LinkedHashMap(this.state.providerTypeShown);
        boolean firstConnect = current.firstConnect;
        long day = current.day;
        int dayCount = current.dayCount;
        long lastShown = current.lastShown;
        long lastPublic = current.lastPublic;
        SourceStats snapshot = new SourceStats(firstConnect, day, dayCount, lastShown, lastPublic, typeShowsCopy, typeFinishedCopy, actionShowsCopy, failuresCopy, cooldownsCopy, typeShowCountsCopy, providerTypeShownCopy);
        MultiTaskRunnable persistTask = new MultiTaskRunnable(19, this, callback, snapshot);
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
        // Whether anything was replayed is read before the list is cleared. Replayed changes are
        // saved only when the read succeeded.
        boolean changed = !this.pendingListeners.isEmpty();
        this.pendingListeners.clear();
        this.loaded = true;
        this.unavailable = failed;
        if (changed && !failed) {
            persistState(null);
        }
        task.invoke();
    }

    public final long getWarmupRemainingMillis() {
        // The warm-up is 2000 ms from construction. For example, 500 ms after creation this
        // returns 1500, and the result never drops below 0.
        long remaining = 2000 - (SystemClock.elapsedRealtime() - this.createdAtElapsed);
        if (remaining < 0) {
            return 0L;
        }
        return remaining;
    }

    public final UsageSnapshot getUsageSnapshot() {

        UsageSnapshot snapshot;
        try {
            // Any Throwable from the store counts as no snapshot.
            snapshot = (UsageSnapshot) this.usageStore.invoke();
        } catch (Throwable th) {
            snapshot = null;
        }
        // Rejects a first-open time of zero or less and negative traffic. Callers answer null with
        // usage_unavailable, while serializeState throws.
        if (snapshot != null && snapshot.firstOpenTimeMillis > 0 && snapshot.totalTrafficBytes >= 0) {
            return snapshot;
        }
        return null;
    }
}
