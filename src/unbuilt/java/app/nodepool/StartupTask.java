package app.nodepool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.collections.EmptyMapHolder;
import app.collections.MapsKt;
import app.config.ConfigParser;
import app.config.NodePoolNodeState;
import app.config.NodePoolStateStore;
import app.functions.Function;
import app.result.Failure;
import app.result.PendingReviewRating;
import app.result.ResultKt;
import app.runners.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class StartupTask implements Runnable {
    public final int mode;
    public final Context context;

    /**
     * The owner is not stored; this form always starts in mode 0.
     */
    public StartupTask(ProfileInstallerInitializer owner, Context context) {
        this.mode = 0;
        this.context = context;
    }

    @Override
    public final void run() {
        Object readResult;
        switch (mode) {
            case 0:
                Context context = this.context;
                Handler handler;
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.create(Looper.getMainLooper());
                } else {
                    Looper looper = Looper.getMainLooper();
                    handler = new Handler(looper);
                }
                Random random = new Random();
                int i = Math.max(1000, 1);
                // nextInt(1000) gives 0 to 999, so mode 1 starts 5000 to 5999 ms after this post.
                int delay = random.nextInt(i) + 5000;
                handler.postDelayed(new StartupTask(context, 1), delay);
                return;
            case 1:
                Context context2 = this.context;
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                LinkedBlockingQueue workQueue = new LinkedBlockingQueue();
                Runnable command = new StartupTask(context2, 2);
                // Core size 0 with keep-alive 0 means the single worker thread exits once the
                // queue is empty, and the pool is never shut down explicitly.
                new ThreadPoolExecutor(0, 1, 0L, timeUnit, workQueue).execute(command);
                return;
            case 2:
                // Reached only on the pool thread from mode 1, keeping install off the main
                // thread.
                ProfileSetup.install(this.context, new TaskRunner(0), ProfileSetup.DEFAULT_CALLBACK, false);
                return;
            case 3:
                Context context3 = this.context;
                Object lock = NodePoolStateStore.LOCK;
                context3.getClass();
                try {
                    SharedPreferences prefs = context3.getSharedPreferences("zeroping_node_pool_state", 0);
                    readResult = prefs.getAll();
                } catch (Throwable t) {
                    // Any read failure is logged and treated as an empty cache rather than
                    // aborting startup.
                    readResult = new Failure(t);
                }
                
                Throwable failure = ResultKt.exceptionOrNull(readResult);
                if (failure != null) {
                    Log.w("NodePoolStateStore", "Failed to read node state cache; using an empty cache", failure);
                }
                
                Map raw = (Map) ((readResult instanceof Failure) ? null : readResult);
                if (raw == null) {
                    raw = EmptyMapHolder.empty;
                }
                
                ArrayList parsed = new ArrayList();
                for (Map.Entry e : (Set<Map.Entry>) raw.entrySet()) {
                    String node = (String) e.getKey();
                    Object rawValue = e.getValue();
                    // Entries whose value is not a String are skipped without logging.
                    String encrypted = (rawValue instanceof String) ? (String) rawValue : null;
                    Object item = null;
                    if (encrypted != null) {
                        Object decryptRes;
                        try {
                            decryptRes = ConfigParser.decryptNodeState(encrypted);
                        } catch (Throwable t2) {
                            decryptRes = new Failure(t2);
                        }
                        
                        Throwable decryptErr = ResultKt.exceptionOrNull(decryptRes);
                        if (decryptErr != null) {
                            node.getClass();
                            Log.w("NodePoolStateStore", "Failed to decrypt node state node=" + NodePoolStateStore.maskNode(node) + "; discarding");
                        }
                        String json = (String) ((decryptRes instanceof Failure) ? null : decryptRes);
                        
                        if (json != null) {
                            Object stateRes;
                            try {
                                JSONObject obj = new JSONObject(json);
                                String st = obj.optString("status", "");
                                st.getClass();
                                // Locale.ROOT keeps the uppercase status independent of the device
                                // locale.
                                String status = st.toUpperCase(Locale.ROOT);
                                status.getClass();
                                long checkedAt = obj.optLong("last_checked_at", 0L);
                                // ping_ms wins; latency_ms is the fallback, then 0 when both are
                                // absent.
                                long pingMs = obj.optLong("ping_ms", obj.optLong("latency_ms", 0L));
                                int failures = obj.optInt("failure_count", 0);
                                String probeIdentity = obj.optString("probe_identity", "");
                                probeIdentity.getClass();
                                stateRes = new NodePoolNodeState(failures, checkedAt, pingMs, status, probeIdentity);
                            } catch (Throwable t3) {
                                // Malformed JSON drops only this node; the loop continues with the
                                // rest.
                                stateRes = new Failure(t3);
                            }
                            
                            Throwable stateErr = ResultKt.exceptionOrNull(stateRes);
                            if (stateErr != null) {
                                node.getClass();
                                Log.w("NodePoolStateStore", "Failed to parse node state node=" + NodePoolStateStore.maskNode(node) + " error=" + stateErr.getMessage());
                            }
                            
                            NodePoolNodeState parsedState = (NodePoolNodeState) ((stateRes instanceof Failure) ? null : stateRes);
                            if (parsedState != null) {
                                item = new PendingReviewRating(node, parsedState);
                            }
                        }
                    }
                    if (item != null) {
                        parsed.add(item);
                    }
                }
                
                Map parsedMap = MapsKt.toMap(parsed);
                // A mutable copy, because queued callbacks modify it before it is published.
                LinkedHashMap loadedCopy = new LinkedHashMap(parsedMap);
                
                // Apply queued updates to the loaded copy until none are left, then publish it
                while (true) {
                    List drainedList;
                    Object lockObj = NodePoolStateStore.LOCK;
                    // Swapping the list under the lock lets updates queued while callbacks run be
                    // caught in the next round.
                    synchronized (lockObj) {
                        if (!NodePoolStateStore.pendingUpdates.isEmpty()) {
                            drainedList = NodePoolStateStore.pendingUpdates;
                            NodePoolStateStore.pendingUpdates = new ArrayList();
                        } else {
                            // Publishing and setting persisting happen under the same lock as the
                            // empty check, so no queued update can be skipped.
                            NodePoolStateStore.nodeStates = loadedCopy;
                            NodePoolStateStore.persisting = true;
                            break; // leaves the while loop
                        }
                    }
                    
                    Iterator iter = drainedList.iterator();
                    while (iter.hasNext()) {
                        Function callback = (Function) iter.next();
                        // Callbacks run without LOCK held and see the unpublished copy.
                        callback.invoke(loadedCopy);
                    }
                }
                
                // Runs only after the loaded state has been published.
                NodePoolStateStore.persistLoop(context3);
                return;
            case 4:
                Context context4 = this.context;
                Object lock2 = NodePoolStateStore.LOCK;
                context4.getClass();
                // Unlike mode 3, this persists without loading the stored state first.
                NodePoolStateStore.persistLoop(context4);
                return;
            // Any mode other than 0 to 4 runs this cleanup.
            default:
                Context context5 = this.context;
                File diagDir = new File(context5.getNoBackupFilesDir(), "connection-diagnostics");
                File[] diagFiles = diagDir.listFiles();
                // listFiles returns null when the directory is missing, so there is nothing to
                // delete.
                if (diagFiles == null) diagFiles = new File[0];
                for (File file : diagFiles) {
                    // Deletes only direct children; a non-empty subdirectory stays, and failed
                    // deletes are ignored.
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
