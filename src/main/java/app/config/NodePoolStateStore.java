/*
 * Keeps a process-wide in-memory map of per-node ping states and mirrors it, encrypted, into
 * private SharedPreferences. recordPing and recordProbeResult hand a map-changing function to
 * enqueueUpdate, which applies it under LOCK, marks the map dirty and queues a flush on the single
 * background thread when none is pending. persistLoop then copies the map and writes it until no
 * change remains. getFreshStates copies the map under LOCK and keeps only states still inside
 * their success or failure time window. getFreshStates and enqueueUpdate both call initialize
 * themselves before touching state.
 */
package app.config;

import kotlin.jvm.functions.Function1;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.Unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.dispatch3.CallbackFunction;
import app.nodepool.StartupTask;
import app.text.TextJoiner;
import app.dispatch3.NamedThreadFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NodePoolStateStore {

    private static final String PREFS_NAME = "zeroping_node_pool_state";
    private static final String TAG = "NodePoolStateStore";
    /**
     * Every access in this class to the map and the flags below happens while holding this lock.
     */
    public static final Object LOCK = new Object();
    /**
     * One worker thread runs the queued tasks one at a time, so two persistLoop runs cannot
     * overlap on it.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(1, "node-state-store", true));
    public static LinkedHashMap nodeStates = new LinkedHashMap();
    public static boolean initialized;
    /**
     * Set by every update and cleared by persistLoop when it takes a snapshot; true means memory
     * holds changes not yet written.
     */
    public static boolean dirty;
    /**
     * True while a flush task is queued or running; stops enqueueUpdate from queueing a duplicate.
     */
    public static boolean flushScheduled;
    public static boolean persisting;
    /**
     * Collects each update function applied while persisting is false.
     */
    public static ArrayList pendingUpdates = new ArrayList();

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (LOCK) {
            // Only the first call schedules the startup task; later calls return at once.
            if (initialized) {
                return;
            }
            initialized = true;
            // Marking a flush as scheduled here means updates made before the startup task runs
            // only set dirty and queue no extra task.
            flushScheduled = true;
            executor.execute(new StartupTask(appContext, 3));
        }
    }

    // Writes snapshots until no further changes are pending.
    public static void persistLoop(Context context) {
        // Each pass copies the map under LOCK and writes outside it, so callers can keep updating
        // during disk I/O; a change made during the write sets dirty again and causes another
        // pass.
        while (true) {
            Map<String, NodePoolNodeState> snapshot;
            synchronized (LOCK) {
                if (!dirty) {
                    // Clearing flushScheduled under the same lock that found no changes means any
                    // later enqueueUpdate sees false and queues a fresh task, so no change is left
                    // unwritten.
                    flushScheduled = false;
                    return;
                }
                dirty = false;
                snapshot = MapsKt.toMap((Map) nodeStates);
            }
            Object result;
            try {
                persistToDisk(context, snapshot);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            // A failed write is only logged; the memory map is kept and the loop continues,
            // writing again only if something changed meanwhile.
            Throwable failure = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (failure != null) {
                Log.w("NodePoolStateStore", "Failed to persist node state cache; keeping memory state", failure);
            }
        }
    }

    public static void persistToDisk(Context context, Map<String, NodePoolNodeState> snapshot) {
        ArrayList encoded = new ArrayList();

        // Each state's JSON is encrypted separately; an entry whose encryption throws is logged
        // and left out instead of aborting the whole write.
        for (Map.Entry<String, NodePoolNodeState> entry : snapshot.entrySet()) {
            String node = entry.getKey();
            NodePoolNodeState state = entry.getValue();
            Object edResult;
            try {
                edResult = ConfigParser.encryptNodeState(toJson(state).toString());
            } catch (Throwable e) {
                edResult = ResultKt.createFailure(e);
            }
            Throwable edFailure = (edResult instanceof Result.Failure ? ((Result.Failure) edResult).exception : null);
            if (edFailure != null) {
                Log.w(TAG, "Failed to encrypt node state node=" + maskNode(node) + "; skipping disk cache entry", edFailure);
            }
            String ed = edResult instanceof Result.Failure ? null : (String) edResult;
            if (ed != null) {
                encoded.add(new Pair(node, ed));
            }
        }
        Map encodedStates = MapsKt.toMap((Iterable) encoded);

        // The file is cleared before writing, so it ends up holding exactly the entries encoded
        // from this snapshot, and nodes dropped from memory vanish from disk.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear();
        for (Map.Entry entry : (Set<Map.Entry>) encodedStates.entrySet()) {
            editor.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // commit writes synchronously and reports failure through its return value; this runs on
        // the background thread.
        boolean saved = editor.commit();

        if (!saved) {
            Log.w(TAG, "Node state cache disk write failed; keeping memory state");
        }
    }

    /**
     * Hides the middle of ids longer than eight characters for logs: "abcdefghij" becomes
     * "abcd***ghij"; ids of eight or fewer characters are returned whole.
     */
    public static String maskNode(String node) {
        return node.length() <= 8 ? node : TextJoiner.concat(StringsKt.take(node, 4), "***", StringsKt.takeLast(node, 4));
    }

    public static Map getFreshStatesForRequest(Context context, NodePingCachePolicy policy, List nodes) {
        // Uses the policy's success and failure cache durations as the two freshness windows.
        return getFreshStates(context, policy.successCacheMs, policy.failureCacheMs, nodes);
    }

    // Successful pings stay fresh for successMs, failed ones (ping <= 0) for failureMs.
    public static boolean isFresh(NodePoolNodeState state, long now, long successMs, long failureMs) {
        // Example: checked at 1000 and now 61000 gives age 60000; with pingMs 120 and successMs
        // 300000 the state is fresh, but with pingMs 0 and failureMs 30000 it is stale. A negative
        // age, from a clock moved back, counts as stale.
        long age = now - state.lastCheckedAtEpochMillis;
        long limit = state.pingMs <= 0L ? failureMs : successMs;
        return 0L <= age && age <= limit;
    }

    /**
     * Returns states keyed by profile id for the given profiles only, keeping those that are fresh
     * and match the profile's identity; profiles without such a state are absent.
     */
    public static Map getFreshStates(Context context, long successMs, long failureMs, List nodes) {
        initialize(context);
        long now = System.currentTimeMillis();
        Map<String, NodePoolNodeState> snapshot;
        synchronized (LOCK) {
            // Copying under LOCK lets the freshness filter below run without holding the lock.
            snapshot = MapsKt.toMap((Map) nodeStates);
        }
        LinkedHashMap fresh = new LinkedHashMap();

        for (Map.Entry entry : snapshot.entrySet()) {
            if (isFresh((NodePoolNodeState) entry.getValue(), now, successMs, failureMs)) {
                fresh.put(entry.getKey(), entry.getValue());
            }
        }

        Iterable items = (Iterable) nodes;
        ArrayList pairs = new ArrayList();
        for (Object item : items) {
            NodeProfile profile = (NodeProfile) item;

            // The lookup key joins the id with the rendered config rather than using the id alone.
            NodePoolNodeState state = (NodePoolNodeState) fresh.get(
                    ConfigParser.joinNonBlank(profile.id, profile.getRenderedConfig()));
            // A state recorded for a different identity is discarded even when it is still fresh.
            if (state != null && !state.matchesIdentity(profile)) {
                state = null;
            }
            Pair pair = state == null ? null : new Pair(profile.id, state);
            if (pair != null) {
                pairs.add(pair);
            }
        }

        // If two profiles share an id, toMap keeps the later pair.
        return MapsKt.toMap((Iterable) pairs);
    }

    public static void recordPing(Context context, String nodeId, long pingMs, String status, String fingerprint) {
        // Blank ids are ignored without touching any state.
        if (StringsKt.isBlank(nodeId)) {
            return;
        }
        // Status is trimmed and upper-cased, so " normal " becomes NORMAL; anything other than
        // NORMAL, LIMIT or HIDE becomes empty and is logged as unchanged.
        String normalizedStatus = StringsKt.trim((CharSequence) status).toString().toUpperCase(Locale.ROOT);
        switch (normalizedStatus) {
            case "NORMAL":
            case "LIMIT":
            case "HIDE":
                break;
            default:
                normalizedStatus = "";
        }

        // The timestamp is taken on the caller's thread and becomes the state's last-checked time.
        long now = System.currentTimeMillis();
        NodeStateUpdate update = new NodeStateUpdate(now, pingMs, normalizedStatus, fingerprint);
        enqueueUpdate(context, new CallbackFunction(15, nodeId, fingerprint, update));
        Log.i(TAG, "Node ping state updated node=" + maskNode(nodeId) + " status=" + String.valueOf(StringsKt.isBlank(normalizedStatus) ? "unchanged" : normalizedStatus) + " pingMs=" + pingMs);
    }

    public static void recordProbeResult(Context context, String nodeId, NodePingCachePolicy policy, boolean failed, String fingerprint) {
        // Stamps the probe outcome with the current time; the policy and failure flag go on to
        // ProbeStateUpdater.
        long now = System.currentTimeMillis();
        ProbeStateUpdater update = new ProbeStateUpdater(now, policy, fingerprint, failed);
        enqueueUpdate(context, new CallbackFunction(15, nodeId, fingerprint, update));
        Log.i(TAG, "Node state updated node=" + maskNode(nodeId) + " pingFailed=" + failed);
    }

    /**
     * These field names are what persistToDisk encrypts and stores, so renaming one changes the
     * saved format.
     */
    public static JSONObject toJson(NodePoolNodeState state) throws JSONException {
        return new JSONObject()
                .put("status", state.status)
                .put("last_checked_at", state.lastCheckedAtEpochMillis)
                .put("ping_ms", state.pingMs)
                .put("failure_count", state.failureCount)
                .put("probe_identity", state.probeIdentity);
    }

    public static void enqueueUpdate(Context context, Function1 update) {
        initialize(context);
        Context appContext = context.getApplicationContext();
        synchronized (LOCK) {
            // The function receives the whole map and runs under LOCK, so readers and the persist
            // snapshot never see it half applied.
            update.invoke(nodeStates);
            if (!persisting) {
                pendingUpdates.add(update);
            }
            dirty = true;
            // Only one flush task is queued at a time; when one is pending, setting dirty is
            // enough for persistLoop to pick up the change.
            if (!flushScheduled) {
                flushScheduled = true;
                executor.execute(new StartupTask(appContext, 4));
            }
        }
    }

}
