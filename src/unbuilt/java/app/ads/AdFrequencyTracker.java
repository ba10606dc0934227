/*
 * Decides whether an ad may be loaded or shown and returns a reason string when it is blocked, or
 * null when it is allowed. checkBlockReason first runs the general checks in blockReason (restore
 * state, usage data, clock, recent connect failure, first connect, session and daily caps). It
 * then checks traffic unlocks, failure cooldowns, rolling caps and intervals against an
 * AdFrequencyState keyed by statistics type, action and sdk. Every change to that state goes
 * through applyUpdate, which mutates the in-memory state at once and, once loading has finished
 * and the state is available, hands a copy to a single-thread executor through saveSnapshot.
 * parseState and toJson convert the state to and from JSON under size limits.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import ads.loader.ErrorReporter;
import ads.loader.ResultCallback;
import ads.loader.StateErrors;

import app.dispatch.TaskRunnable;
import app.dispatch2.DispatchRunnable;
import app.vpn.CoreThreadFactory;

import bounds.RangeUtils;
import collections.ArrayUtils;
import collections.BillingStatus;
import collections.CollectionBuilders;
import collections.CollectionHelper;
import collections.CollectionSizes;
import collections.MapSizing;
import functions.ParamAction;
import functions.SettingsRowAction;
import lang.ResultFailure;
import ranges.IntSpan;
import ranges.IntSpanIterator;
import sequences.OnceSequence;
import sequences.SequenceFactory;
import sequences.ValueSequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdFrequencyTracker {
    /**
     * Most keys accepted by parseLongMap.
     */
    private static final int LONG_MAP_SIZE = 128;
    /**
     * Most keys accepted by parseLongListMap and kept by pruneTimestamps.
     */
    private static final int LONG_LIST_MAP_SIZE = 128;
    /**
     * Most timestamps kept per list, both when parsing and when pruneTimestamps appends.
     */
    private static final int LONG_LIST_SIZE = 64;
    /**
     * 7 days: 7 × 24 × 3600 × 1000 ms.
     */
    private static final long FAILURE_RECORD_TTL_MILLIS = 604800000L;
    /**
     * Compared with String.length(), so it limits characters rather than encoded bytes.
     */
    private static final int MAX_STATE_JSON_BYTES = 262144;
    /**
     * throttleRemainingMillis counts down from this value, measured from startedAt.
     */
    private static final long MIN_FREQUENCY_STARTUP_DELAY_MILLIS = 2000L;
    private static final int MAX_SHOWS_PER_SESSION = 10;
    private static final int MAX_SHOWS_PER_DAY = 10;

    public final ExecutorService executor;
    public final ResultCallback usageSource;
    public final Context appContext;
    public final Handler mainHandler;
    /**
     * Mutated in place by every update passed to applyUpdate; saveSnapshot copies it before work
     * moves to the executor thread.
     */
    public AdFrequencyState state;
    public int sessionShowCount;
    /**
     * Until set, blockReason answers frequency_restoring and applyUpdate keeps updates in
     * pendingActions and does not save.
     */
    public boolean loaded;
    /**
     * When set, blockReason blocks with frequency_unavailable and applyUpdate skips saving.
     */
    public boolean unavailable;
    public boolean clickRecorded;
    /**
     * A failure time within the last 10 minutes blocks ads, and a time later than now counts as an
     * invalid clock.
     */
    public long lastConnectFailedMillis;
    public final ArrayList<ParamAction> pendingActions;
    /**
     * Taken from elapsedRealtime, so it is unaffected by wall-clock changes.
     */
    public long startedAt;
    public Long pendingTimestamp;

    public static String checkBlockReason(AdFrequencyTracker tracker, AdActionConfig actionConfig, AdSource placement,
                                          AdPolicy policy, boolean allowLoad, boolean preferSourceSilent, boolean ignoreFirstConnect) {
        long currentTime = System.currentTimeMillis();
        // These getClass calls serve only as null checks on the arguments.
        tracker.getClass();
        actionConfig.getClass();
        String action = actionConfig.action;
        placement.getClass();
        AdSlotConfig config = placement.slotConfig;
        AdFailureCap failureLimit = policy.failureCap;
        // The general checks come first, and their reason wins over every per-type check below.
        String blockReason = tracker.blockReason(currentTime, allowLoad, ignoreFirstConnect);
        if (blockReason != null) {
            return blockReason;
        }
        // Loading needs only the general checks, so everything below applies to showing.
        if (allowLoad) {
            return null;
        }
        AdUsageSnapshot usageSnapshot = tracker.getUsageSnapshot();
        if (usageSnapshot == null) {
            return "usage_unavailable";
        }
        // The threshold is in MB and is scaled to bytes, e.g. 50 MB gives 52,428,800 bytes.
        if (usageSnapshot.totalTrafficBytes < actionConfig.trafficThresholdMb * 1048576L) {
            return "traffic_threshold_not_met";
        }
        long timeSinceStart = currentTime - usageSnapshot.firstOpenTimeMillis;
        if (timeSinceStart < 0) {
            return "clock_invalid";
        }
        String typeKey = String.valueOf(config.statisticsType);
        AdTrafficUnlock unlockPolicy = policy.trafficUnlock;
        // During the first 24 hours after first open, shows of this type are rationed by traffic.
        // For example, trafficMb 100 and 250 MB used give unlockCount 2; with maxShowCount 3 the
        // type is blocked once 2 shows are recorded. When unlockCount passes maxShowCount the
        // ration no longer applies.
        if (timeSinceStart < 86400000 && unlockPolicy != null) {
            long perUnit = unlockPolicy.trafficMb * 1048576L;
            long maxUnlocks = unlockPolicy.maxShowCount;
            long unlockCount = usageSnapshot.totalTrafficBytes / perUnit;
            if (unlockCount <= maxUnlocks) {
                long recorded = ((Number) tracker.state.typeShowCounts.getOrDefault(typeKey, 0L)).longValue();
                if (recorded >= unlockCount) {
                    return "traffic_unlock_limit";
                }
            }
        }
        List recentFailures = (List) tracker.state.failures.get(typeKey);
        if (recentFailures == null) recentFailures = BillingStatus.EMPTY;
        if (failureLimit != null) {
            Iterable failuresIter = recentFailures;
            int recentCount = 0;
            boolean empty = failuresIter instanceof Collection && ((Collection) failuresIter).isEmpty();
            if (!empty) {
                for (Number numberValue : (Iterable<? extends Number>) failuresIter) {
                    long epochMillis = numberValue.longValue();
                    // Counts failures inside the window and skips timestamps later than now; a
                    // count that wraps negative goes to throwCountOverflow.
                    if (epochMillis <= currentTime && currentTime - epochMillis < (1000 * failureLimit.windowSeconds) && ++recentCount < 0) {
                        ArrayUtils.throwCountOverflow();
                        throw null;
                    }
                }
            }
            // The cooldown runs from the last list entry, which is the latest because stored lists
            // are kept sorted. For example, count 3, window 600 s, cooldown 1800 s: three failures
            // in the last 10 minutes with the latest 1200 s ago gives 1200 < 1800, so the type is
            // blocked.
            if (recentCount >= failureLimit.count) {
                Number latestEpochMillis = (Long) CollectionHelper.lastOrNull(recentFailures);
                if (latestEpochMillis != null) {
                    long elapsed = currentTime - latestEpochMillis.longValue();
                    if (elapsed < failureLimit.cooldownSeconds * 1000) {
                        return "load_failure_cooldown";
                    }
                }
            }
        }
        // The cooldowns map holds an until-timestamp per type rather than a duration.
        Number globalCooldownUntil = (Long) tracker.state.cooldowns.get(typeKey);
        if (globalCooldownUntil != null && globalCooldownUntil.longValue() > currentTime) {
            return "load_failure_cooldown";
        }
        List typeShows = (List) tracker.state.typeShows.get(typeKey);
        if (typeShows == null) {
            typeShows = BillingStatus.EMPTY;
        }
        if (AdFrequencyTracker.isCapExceeded(typeShows, policy.typeShowCap, currentTime)) {
            return "rolling_cap_reached";
        }
        String statsKey = action;
        // Action shows are stored under the hyphenated spelling, matching the renaming done in
        // parseState.
        if (statsKey.equals("disconnect_success")) statsKey = "disconnect-success";
        List actionShows = (List) tracker.state.actionShows.get(statsKey);
        if (actionShows == null) actionShows = BillingStatus.EMPTY;
        if (AdFrequencyTracker.isCapExceeded(actionShows, actionConfig.showCap, currentTime)) {
            return "rolling_cap_reached";
        }
        List finishedList = (List) tracker.state.typeShows.get(typeKey);
        Long lastEntry;
        long lastTypeFinish;
        // The latest type show is the last timestamp in typeShows, or 0 when there is none.
        if (finishedList != null && (lastEntry = (Long) CollectionHelper.lastOrNull(finishedList)) != null) {
            lastTypeFinish = lastEntry;
        } else {
            lastTypeFinish = 0L;
        }
        Long lastTypeRecorded = (Long) tracker.state.typeFinished.get(typeKey);
        if (lastTypeRecorded == null) lastTypeRecorded = 0L;
        // The later of the show list and typeFinished (written by LastShownUpdate) sets the start
        // of the global interval.
        long lastShownMillis = Math.max(lastTypeFinish, lastTypeRecorded);
        long globalMinInterval = policy.globalIntervalSeconds;
        // A non-positive interval or no earlier show disables this check.
        if (globalMinInterval > 0 && lastShownMillis > 0 && currentTime - lastShownMillis < globalMinInterval * 1000) {
            return "global_interval";
        }
        String sourceKey = config.sdkName + ":" + config.statisticsType;
        Long sourceSilentRecord = (Long) tracker.state.providerTypeShown.get(sourceKey);
        if (sourceSilentRecord == null) sourceSilentRecord = 0L;
        long sourceSilentUntil = sourceSilentRecord;
        // When preferSourceSilent is true, the per-sdk silent interval is not checked.
        if (!preferSourceSilent) {
            long silentInterval = policy.sourceSilentIntervalSeconds;
            if (silentInterval > 0 && sourceSilentUntil > 0 && currentTime - sourceSilentUntil < silentInterval * 1000) {
                return "source_silent_interval";
            }
        }
        // Only the type's show list is used here, not typeFinished.
        if (lastTypeFinish > 0 && currentTime - lastTypeFinish < actionConfig.intervalSeconds * 1000) {
            return "action_interval";
        }
        long publicMinInterval = actionConfig.publicIntervalSeconds;
        if (publicMinInterval > 0 && tracker.state.lastPublic > 0 && currentTime - tracker.state.lastPublic < publicMinInterval * 1000) {
            return "public_interval";
        }
        String firstActionKey = action;
        if (firstActionKey.equals("disconnect_success")) firstActionKey = "disconnect-success";
        Collection firstActionShows = (Collection) tracker.state.actionShows.get(firstActionKey);
        // Once this action has any recorded show, the first-action delay no longer applies.
        if (firstActionShows != null && !firstActionShows.isEmpty()) {
            return null;
        }
        // Otherwise the first show of this action waits firstIntervalSeconds after first open.
        if (timeSinceStart < actionConfig.firstIntervalSeconds * 1000) {
            return "first_action_interval";
        }
        return null;
    }

    /**
     * Does nothing when the policy has no failure cap; otherwise it records the failure time
     * through applyUpdate with no completion action.
     */
    public static void recordLoadFailure(AdFrequencyTracker tracker, AdSource placement, AdPolicy policy) {
        long now = System.currentTimeMillis();
        tracker.getClass();
        placement.getClass();
        AdFailureCap failureCap = policy.failureCap;
        if (failureCap == null) {
            return;
        }
        SchedulerCallback task = new SchedulerCallback(placement, tracker, now, failureCap);
        tracker.applyUpdate(null, task);
    }

    public AdFrequencyTracker(Context context, ResultCallback usageSource, LoadCallback loadCallback) {
        this.usageSource = usageSource;
        this.appContext = context.getApplicationContext();
        // Single-thread executor, so the load task submitted below runs before any snapshot save
        // queued later, and saves run in submission order.
        this.executor = Executors.newSingleThreadExecutor(new CoreThreadFactory(3));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.state = new AdFrequencyState();
        this.pendingActions = new ArrayList<>();
        this.startedAt = SystemClock.elapsedRealtime();
        executor.execute(new TaskRunnable(this, 15, loadCallback));
    }

    // Bit 4 of the mask means ignoreFirstConnect takes its default value (false).
    public static String blockReasonNow(AdFrequencyTracker tracker, boolean allowLoad, boolean ignoreFirstConnect, int defaultsMask) {
        return tracker.blockReason(System.currentTimeMillis(), allowLoad,
                (defaultsMask & 4) != 0 ? false : ignoreFirstConnect);
    }

    /**
     * Despite the name, it also appends now. It keeps entries that are not in the future and are
     * at most 7 days old, appends now, and keeps the last 64. For example, [now-8d, now-1d]
     * becomes [now-1d, now]. It then evicts keys while the map holds more than 128.
     */
    public static void pruneTimestamps(Map map, String key, long now) {
        List list = (List) map.get(key);
        Iterable source = (Iterable) (list == null ? BillingStatus.EMPTY : list);
        ArrayList filtered = new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            long timestamp = ((Number) next).longValue();
            if (timestamp <= now && now - timestamp <= FAILURE_RECORD_TTL_MILLIS)
                filtered.add(next);
        }

        List taken = CollectionHelper.takeLast(LONG_LIST_SIZE, CollectionHelper.plusElement(filtered, now));
        map.put(key, taken);
        while (map.size() > LONG_LIST_MAP_SIZE) {
            // For a LinkedHashMap such as parseLongListMap builds, the first key is the one
            // inserted earliest.
            map.remove(CollectionHelper.first((Iterable) map.keySet()));
        }
    }

    /**
     * These are the checks shared by loading and showing. When allowLoad is true, the
     * first-connect and cap checks are skipped.
     */
    public final String blockReason(long now, boolean allowLoad, boolean ignoreFirstConnect) {
        if (!loaded) {
            return "frequency_restoring";
        }
        if (unavailable) {
            return "frequency_unavailable";
        }
        AdUsageSnapshot usageSnapshot = getUsageSnapshot();
        if (usageSnapshot == null) {
            return "usage_unavailable";
        }
        // A time earlier than first open, the last show or the last connect failure is taken to
        // mean the clock moved back.
        if (now < usageSnapshot.firstOpenTimeMillis || now < state.lastShown || now < lastConnectFailedMillis) {
            return "clock_invalid";
        }

        // 600000 ms is 10 minutes.
        if (lastConnectFailedMillis > 0 && now - lastConnectFailedMillis < 600000) {
            return "recent_connect_failed";
        }
        if (allowLoad) {
            return null;
        }
        if (!state.firstConnect && !ignoreFirstConnect) {
            return "first_connect_not_done";
        }
        if (sessionShowCount >= MAX_SHOWS_PER_SESSION) {
            return "session_cap_reached";
        }
        // Days are counted in whole UTC days since the epoch, e.g. 172,800,005 ms gives day 2. A
        // day earlier than the stored one blocks, as does reaching 10 shows on the same day.
        long day = now / 86400000L;
        if (day < state.day ||
                (day == state.day && state.dayCount >= MAX_SHOWS_PER_DAY)) {
            return "daily_cap_reached";
        }
        return null;
    }

    /**
     * Any throwable from usageSource, a ResultFailure result, a non-positive first open time or
     * negative traffic all give null, which callers report as usage_unavailable.
     */
    public final AdUsageSnapshot getUsageSnapshot() {
        Object result;
        try {
            result = usageSource.getUsage();
        } catch (Throwable throwable) {
            result = new ResultFailure(throwable);
        }
        AdUsageSnapshot snapshot = (AdUsageSnapshot) (result instanceof ResultFailure ? null : result);
        return snapshot != null && snapshot.firstOpenTimeMillis > 0 && snapshot.totalTrafficBytes >= 0 ?
                snapshot : null;
    }

    public static AdFrequencyState parseState(String json) throws JSONException {
        // Input over the limit goes to failRequirement before any JSON parsing.
        if (json.length() > MAX_STATE_JSON_BYTES) {
            ErrorReporter.failRequirement("Failed requirement.");
            return null;
        }
        JSONObject root = new JSONObject(json);
        LinkedHashMap typeShows = parseLongListMap("type_shows", root);
        LinkedHashMap typeShowCounts = parseLongMap("type_show_counts", root);
        // A stored show count is never lower than the number of kept show timestamps.
        for (Map.Entry entry : (Set<Map.Entry>) typeShows.entrySet()) {
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            // For example, a stored count of 2 with 5 kept timestamps becomes 5.
            typeShowCounts.put(key, Math.max(((Number) typeShowCounts.getOrDefault(key, 0L)).longValue(), list.size()));
        }
        LinkedHashMap actionShowsRaw = parseLongListMap("action_shows", root);
        LinkedHashMap actionShows = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) actionShowsRaw.entrySet()) {
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            // Entries under either spelling are merged into one hyphenated key: concatenated with
            // any list already stored there, sorted, and cut to the last 64.
            if (key.equals("disconnect_success")) {
                key = "disconnect-success";
            }
            List list2 = (List) actionShows.get(key);
            if (list2 == null) list2 = BillingStatus.EMPTY;
            Collection collection = (Collection) list2;
            actionShows.put(key, CollectionHelper.takeLast(LONG_LIST_SIZE,
                    CollectionHelper.sorted(CollectionHelper.plus((Iterable) list, collection))));
        }
        // The scalar fields are clamped on load: day, last_shown and last_public to at least 0,
        // and day_count to 0 to 10. first_open, which toJson writes, is not read back.
        return new AdFrequencyState(
                root.optBoolean("first_connect"),
                Math.max(root.optLong("day"), 0L),
                RangeUtils.coerceIn(root.optInt("day_count"), 0, MAX_SHOWS_PER_DAY),
                Math.max(root.optLong("last_shown"), 0L),
                Math.max(root.optLong("last_public"), 0L),
                typeShows,
                parseLongMap("type_finished", root),
                actionShows,
                parseLongListMap("failures", root),
                parseLongMap("cooldowns", root),
                typeShowCounts,
                parseLongMap("provider_type_shown", root)
        );
    }

    /**
     * Serialization needs a usage snapshot because first_open comes from current usage, not from
     * the state; a null snapshot goes to StateErrors.failState.
     */
    public final String toJson(AdFrequencyState adFrequencyState) throws JSONException {
        JSONObject root = new JSONObject();
        AdUsageSnapshot usageSnapshot = getUsageSnapshot();
        if (usageSnapshot == null) {
            StateErrors.failState("Required value was null.");
            return null;
        }
        root.put("first_open", usageSnapshot.firstOpenTimeMillis);
        root.put("first_connect", adFrequencyState.firstConnect);
        root.put("day", adFrequencyState.day);
        root.put("day_count", adFrequencyState.dayCount);
        root.put("last_shown", adFrequencyState.lastShown);
        root.put("last_public", adFrequencyState.lastPublic);
        root.put("type_shows", toJsonLists(adFrequencyState.typeShows));
        root.put("action_shows", toJsonLists(adFrequencyState.actionShows));
        root.put("failures", toJsonLists(adFrequencyState.failures));
        root.put("cooldowns", new JSONObject(adFrequencyState.cooldowns));
        root.put("type_show_counts", new JSONObject(adFrequencyState.typeShowCounts));
        root.put("type_finished", new JSONObject(adFrequencyState.typeFinished));
        root.put("provider_type_shown", new JSONObject(adFrequencyState.providerTypeShown));
        String result = root.toString();
        result.getClass();
        return result;
    }

    /**
     * The update always runs on the live state first. Before loading finishes it is also kept in
     * pendingActions. The completion action runs immediately when nothing is saved; otherwise it
     * travels with the save task.
     */
    public final void applyUpdate(DelayedShowAction action, ParamAction update) {
        update.invoke(state);
        if (!loaded) pendingActions.add(update);
        if (!loaded || unavailable) {
            if (action != null) action.invoke();
            return;
        }
        saveSnapshot(action);
    }

    public final long throttleRemainingMillis() {
        // For example, 500 ms after start this gives 1500 ms, and after 2 s it gives 0.
        long remaining = MIN_FREQUENCY_STARTUP_DELAY_MILLIS - (SystemClock.elapsedRealtime() - startedAt);
        return remaining < 0 ? 0L : remaining;
    }

    /**
     * Builds new LinkedHashMaps from each of the state's maps, passing each list through
     * CollectionHelper.toList. Later puts on the live state therefore do not reach the maps that
     * DispatchRunnable receives on the executor thread with update.
     */
    public final void saveSnapshot(SettingsRowAction update) {
        AdFrequencyState snapshot = state;
        Map showsMap = snapshot.typeShows;
        Map showsCopy = new LinkedHashMap(MapSizing.capacity(showsMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) showsMap.entrySet()) {
            showsCopy.put(entry.getKey(), CollectionHelper.toList((Iterable) entry.getValue()));
        }
        LinkedHashMap typeShows = new LinkedHashMap(showsCopy);
        Map actionsMap = state.actionShows;
        Map actionsCopy = new LinkedHashMap(MapSizing.capacity(actionsMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) actionsMap.entrySet()) {
            actionsCopy.put(entry.getKey(), CollectionHelper.toList((Iterable) entry.getValue()));
        }
        LinkedHashMap actionCopy = new LinkedHashMap(actionsCopy);
        LinkedHashMap finishedCopy = CollectionBuilders.toMutableMap(state.typeFinished);
        Map failuresMap = state.failures;
        Map failuresCopy = new LinkedHashMap(MapSizing.capacity(failuresMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) failuresMap.entrySet()) {
            failuresCopy.put(entry.getKey(), CollectionHelper.toList((Iterable) entry.getValue()));
        }
        LinkedHashMap failCopy = new LinkedHashMap(failuresCopy);
        LinkedHashMap coolCopy = CollectionBuilders.toMutableMap(state.cooldowns);
        LinkedHashMap countCopy = CollectionBuilders.toMutableMap(state.typeShowCounts);
        LinkedHashMap silentCopy = CollectionBuilders.toMutableMap(state.providerTypeShown);
        AdFrequencyState copy = new AdFrequencyState(
                snapshot.firstConnect, snapshot.day, snapshot.dayCount, snapshot.lastShown, snapshot.lastPublic,
                typeShows, finishedCopy, actionCopy, failCopy,
                coolCopy, countCopy, silentCopy);
        DispatchRunnable task = new DispatchRunnable(16, this, update, copy);
        executor.execute(task);
    }

    /**
     * A missing object gives an empty map, and more than 128 keys goes to failRequirement.
     * Negative values are clamped to 0 rather than rejected. getLong throws JSONException on a
     * non-numeric value.
     */
    public static final LinkedHashMap parseLongMap(String key, JSONObject root) throws JSONException {
        JSONObject nested = root.optJSONObject(key);
        if (nested == null) return new LinkedHashMap();
        if (nested.length() > LONG_MAP_SIZE) {
            ErrorReporter.failRequirement("Failed requirement.");
            return null;
        }
        ValueSequence keys = SequenceFactory.fromIterator(nested.keys());
        Map copy = new LinkedHashMap();
        Iterator iterator = ((OnceSequence) keys).iterator();
        while (iterator.hasNext()) {
            Object name = iterator.next();
            long value = nested.getLong((String) name);
            if (value < 0) value = 0;
            copy.put(name, value);
        }
        return new LinkedHashMap(copy);
    }

    /**
     * A missing object gives an empty map. Too many keys, a list longer than 64 or any negative
     * value goes to failRequirement. Each list is sorted ascending, which the last-element reads
     * in checkBlockReason rely on.
     */
    public static final LinkedHashMap parseLongListMap(String key, JSONObject root) throws JSONException {
        JSONObject nested = root.optJSONObject(key);
        if (nested == null) return new LinkedHashMap();
        if (nested.length() > LONG_LIST_MAP_SIZE) {
            ErrorReporter.failRequirement("Failed requirement.");
            return null;
        }
        ValueSequence keys = SequenceFactory.fromIterator(nested.keys());
        Map copy = new LinkedHashMap();
        Iterator iterator = ((OnceSequence) keys).iterator();
        while (iterator.hasNext()) {
            Object name = iterator.next();
            JSONArray values = nested.getJSONArray((String) name);
            if (values.length() > LONG_LIST_SIZE) {
                ErrorReporter.failRequirement("Failed requirement.");
                return null;
            }
            IntSpan range = RangeUtils.until(0, values.length());
            ArrayList list = new ArrayList(CollectionSizes.sizeOrDefault(range, 10));
            IntSpanIterator indexIterator = range.iterator();
            while (indexIterator.hasNext) {
                long value = values.getLong(indexIterator.nextInt());
                if (value < 0) {
                    ErrorReporter.failRequirement("Failed requirement.");
                    return null;
                }
                list.add(value);
            }
            copy.put(name, CollectionHelper.sorted(list));
        }
        return new LinkedHashMap(copy);
    }

    /**
     * Writes each list as a JSONArray under its key, the format parseLongListMap reads.
     */
    public static final JSONObject toJsonLists(Map value) throws JSONException {
        JSONObject root = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) value.entrySet()) {
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            root.put(key, new JSONArray(list));
        }
        return root;
    }

    /**
     * A null policy never blocks. Otherwise it counts timestamps not in the future and inside
     * windowSeconds, and blocks when the count reaches maxCount. For example, window 3600 s,
     * maxCount 2 and times [now-7200 s, now-600 s, now-60 s] give count 2, so the cap is exceeded.
     */
    public static boolean isCapExceeded(List showTimes, RollingWindowCap policy, long nowMillis) {
        if (policy == null) return false;
        Iterable recentTimes = showTimes;
        boolean empty = recentTimes instanceof Collection && ((Collection) recentTimes).isEmpty();
        int count = 0;
        if (!empty) {
            for (Number timeValue : (Iterable<? extends Number>) recentTimes) {
                long t = timeValue.longValue();
                if (t <= nowMillis && nowMillis - t < (policy.windowSeconds * 1000)) {
                    if (++count < 0) {
                        ArrayUtils.throwCountOverflow();
                        throw null;
                    }
                }
            }
        }
        return count >= policy.maxCount;
    }
}
