/*
 * Startup work selected by a mode number. Mode 3 reads every entry of the node-pool
 * SharedPreferences file, then decrypts and parses each entry into a NodePoolNodeState keyed by
 * node. It applies any update callbacks queued in NodePoolStateStore in the meantime, publishes
 * the resulting map and starts the persist loop. Mode 4 runs only the persist loop, and any other
 * mode deletes the files in two diagnostics directories.
 */
package app.nodepool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.config.ConfigParser;
import app.config.NodePoolNodeState;
import app.config.NodePoolStateStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Mode and context are fixed at construction, and each call to run dispatches on mode again.
 */
public final class StartupTask implements Runnable {
    public final int mode;
    public final Context context;


    @Override
    public final void run() {
        // Holds either the preferences map or the Throwable thrown while reading it, and the
        // instanceof checks below separate the two.
        Object readResult;
        switch (mode) {
            case 3:
                Context context3 = this.context;
                Object lock = NodePoolStateStore.LOCK;
                // Fails with NullPointerException straight away when the context is null, before
                // any preferences are touched.
                context3.getClass();
                try {
                    // Mode 0 is Context.MODE_PRIVATE, and each stored value is expected to be an
                    // encrypted string keyed by node.
                    SharedPreferences prefs = context3.getSharedPreferences("zeroping_node_pool_state", 0);
                    readResult = prefs.getAll();
                } catch (Throwable t) {
                    readResult = t;
                }
                
                Throwable failure = (readResult instanceof Throwable ? (Throwable) readResult : null);
                if (failure != null) {
                    Log.w("NodePoolStateStore", "Failed to read node state cache; using an empty cache", failure);
                }
                
                // A failed read has already been logged above and falls back to an empty map, so
                // startup continues with no cached states instead of throwing.
                Map raw = (Map) ((readResult instanceof Throwable) ? null : readResult);
                if (raw == null) {
                    raw = Collections.emptyMap();
                }
                
                ArrayList parsed = new ArrayList();
                for (Map.Entry e : (Set<Map.Entry>) raw.entrySet()) {
                    String node = (String) e.getKey();
                    Object rawValue = e.getValue();
                    // Values that are not strings leave item null and are dropped without logging.
                    String encrypted = (rawValue instanceof String) ? (String) rawValue : null;
                    Object item = null;
                    if (encrypted != null) {
                        Object decryptRes;
                        try {
                            decryptRes = ConfigParser.decryptNodeState(encrypted);
                        } catch (Throwable t2) {
                            decryptRes = t2;
                        }
                        
                        Throwable decryptErr = (decryptRes instanceof Throwable ? (Throwable) decryptRes : null);
                        if (decryptErr != null) {
                            node.getClass();
                            // The node name is masked before logging, and the entry whose
                            // decryption failed is discarded.
                            Log.w("NodePoolStateStore", "Failed to decrypt node state node=" + NodePoolStateStore.maskNode(node) + "; discarding");
                        }
                        String json = (String) ((decryptRes instanceof Throwable) ? null : decryptRes);
                        
                        if (json != null) {
                            Object stateRes;
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Missing fields default to an empty status, zero times and zero
                                // counts. The status is upper-cased with Locale.ROOT so that "ok"
                                // becomes "OK" whatever the device locale.
                                String st = obj.optString("status", "");
                                st.getClass();
                                String status = st.toUpperCase(Locale.ROOT);
                                status.getClass();
                                long checkedAt = obj.optLong("last_checked_at", 0L);
                                // ping_ms is used when present, otherwise latency_ms, otherwise 0;
                                // for example {"latency_ms":42} gives 42, and
                                // {"ping_ms":10,"latency_ms":42} gives 10.
                                long pingMs = obj.optLong("ping_ms", obj.optLong("latency_ms", 0L));
                                int failures = obj.optInt("failure_count", 0);
                                String probeIdentity = obj.optString("probe_identity", "");
                                probeIdentity.getClass();
                                stateRes = new NodePoolNodeState(failures, checkedAt, pingMs, status, probeIdentity);
                            } catch (Throwable t3) {
                                stateRes = t3;
                            }
                            
                            Throwable stateErr = (stateRes instanceof Throwable ? (Throwable) stateRes : null);
                            if (stateErr != null) {
                                node.getClass();
                                // Only the exception message is logged here, not the stack trace,
                                // and the entry is skipped.
                                Log.w("NodePoolStateStore", "Failed to parse node state node=" + NodePoolStateStore.maskNode(node) + " error=" + stateErr.getMessage());
                            }
                            
                            NodePoolNodeState parsedState = (NodePoolNodeState) ((stateRes instanceof Throwable) ? null : stateRes);
                            if (parsedState != null) {
                                item = new Pair(node, parsedState);
                            }
                        }
                    }
                    if (item != null) {
                        parsed.add(item);
                    }
                }
                
                // Preference keys are already unique, so no pair is overwritten. The LinkedHashMap
                // copy is mutable so that queued callbacks can change it.
                Map parsedMap = MapsKt.toMap((Iterable) parsed);
                LinkedHashMap loadedCopy = new LinkedHashMap(parsedMap);
                
                // Apply queued updates to the loaded copy until none are left, then publish it
                while (true) {
                    List drainedList;
                    Object lockObj = NodePoolStateStore.LOCK;
                    // Each pending batch is swapped out under the lock but run outside it, so
                    // other threads can keep queuing while it runs. The map is published only when
                    // a check under the lock finds the queue empty, so no update queued before
                    // publication is missed.
                    synchronized (lockObj) {
                        if (!NodePoolStateStore.pendingUpdates.isEmpty()) {
                            drainedList = NodePoolStateStore.pendingUpdates;
                            NodePoolStateStore.pendingUpdates = new ArrayList();
                        } else {
                            NodePoolStateStore.nodeStates = loadedCopy;
                            // Set in the same critical section as nodeStates, so code holding LOCK
                            // sees both change together.
                            NodePoolStateStore.persisting = true;
                            break; // leaves the while loop
                        }
                    }
                    
                    Iterator iter = drainedList.iterator();
                    while (iter.hasNext()) {
                        Function1 callback = (Function1) iter.next();
                        // Each callback receives the unpublished map and mutates it in place.
                        callback.invoke(loadedCopy);
                    }
                }
                
                NodePoolStateStore.persistLoop(context3);
                return;
            case 4:
                Context context4 = this.context;
                Object lock2 = NodePoolStateStore.LOCK;
                // Mode 4 skips loading entirely, and getClass again rejects a null context before
                // the loop starts.
                context4.getClass();
                NodePoolStateStore.persistLoop(context4);
                return;
            default:
                Context context5 = this.context;
                File diagDir = new File(context5.getNoBackupFilesDir(), "connection-diagnostics");
                File[] diagFiles = diagDir.listFiles();
                // listFiles returns null when the directory is missing or unreadable, so an empty
                // array turns the loop into a no-op.
                if (diagFiles == null) diagFiles = new File[0];
                for (File file : diagFiles) {
                    // Only direct entries are removed, because delete fails on a non-empty
                    // subdirectory and its boolean result is ignored here.
                    file.delete();
                }
                
                File cacheDir = context5.getCacheDir();
                File emailDir = new File(cacheDir, "diagnostics-email");
                File[] emailFiles = emailDir.listFiles();
                if (emailFiles == null) emailFiles = new File[0];
                for (File file : emailFiles) {
                    file.delete();
                }
        }
    }

    public StartupTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
