/*
 * Probes a list of node profiles and returns one result per selected node. Probes that share a key
 * share one task: the probe method registers each probe in the static ProbeExecutor.pending map
 * under a SharedNodeProbeKey, and the first caller for a key submits it to ProbeExecutor.executor.
 * Reference counts, changed only under ProbeExecutor.lock, decide when a shared task is removed
 * and cancelled. The constructor's timeout policy, decoder and context feed probeKey. Each wait
 * checks the caller's ProbeScope so that cancelling the scope stops the coordination.
 */
package app.bundle.store;

import android.content.Context;

import app.config.CatalogDecoder;
import app.config.ConfigParser;
import app.config.NodeConfigHolder;
import app.config.NodeProbeTimeoutPolicy;
import app.config.NodeProfile;
import app.config.PendingTask;
import app.config.ProbeExecutor;
import app.config.ProbeScope;
import app.config.ProbeTask;
import app.config.SharedNodeProbeKey;
import app.dispatch3.PingTask;
import app.dispatch3.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function2;

import vpn.diagnostics.ConnectionTrace;

public final class BundlePrefsStore {



    // Each constructor stores different values in these four slots.
    public Object key;
    public Object defaults;
    public Object cache;
    public Object owner;


    /**
     * In this probing form, key holds the context, defaults a ServiceFactory, cache the decoder
     * and owner the timeout policy. probeKey reads owner, cache and whether key is non-null.
     */
    public BundlePrefsStore(Context context, CatalogDecoder catalogDecoder, NodeProbeTimeoutPolicy nodeProbeTimeoutPolicy, int defaultsMask) {
        ServiceFactory serviceFactory = new ServiceFactory(17);
        // Throws NullPointerException for a null policy before any field is assigned.
        nodeProbeTimeoutPolicy.getClass();
        // Bit 4 of the mask drops the decoder. A mask of 4 stores null, and a mask of 0 keeps the
        // given decoder.
        CatalogDecoder decoder = (defaultsMask & 4) != 0 ? null : catalogDecoder;
        this.key = context;
        this.defaults = serviceFactory;
        this.cache = decoder;
        this.owner = nodeProbeTimeoutPolicy;
    }




    public static ArrayList pingWithDefaults(BundlePrefsStore store, List list, Map map, ProbeScope probeScope, int defaultsMask) {
        // Always filters by cached results, since selectAll is false. Bit 8 of the mask swaps in a
        // fresh ProbeScope for the given one.
        return store.probe(list, map, false, (defaultsMask & 8) != 0 ? new ProbeScope(null, null, 7) : probeScope);
    }

    public ArrayList probe(List nodes, Map cachedResults, boolean selectAll, ProbeScope scope) {
        scope.ensureActive();
        // With selectAll false, ConfigParser.select picks from nodes using the cached results. The
        // counts logged below compare the full list, the cache and the selection.
        Iterable selected = (Iterable) (selectAll ? nodes : ConfigParser.select(nodes, cachedResults));
        ArrayList entries = new ArrayList<>();
        for (NodeProfile profile : (Iterable<NodeProfile>) selected) {
            entries.add(ConfigParser.toEntry(profile));
        }
        int total = nodes.size();
        int cached = cachedResults.size();
        int selectedCount = entries.size();
        ConnectionTrace.log("ping_pool",
                "total=" + total + " cached=" + cached + " selected=" + selectedCount + " serial=false concurrency=10");
        // Probing runs only when no trace holder is attached. Otherwise the method returns null
        // and starts no tasks.
        if (ConnectionTrace.traceHolder.get() == null) {
            List indexed = CollectionsKt.toList(CollectionsKt.withIndex(entries));
            // Each probe runs as a PingTask inside the shared task's own scope.
            Function2 factory = (item, completion) -> {
                IndexedValue entry = (IndexedValue) item;
                NodeConfigHolder holder = (NodeConfigHolder) entry.getValue();
                return new PingTask(holder.node, entry.getIndex(), entries, this, (ProbeScope) completion, holder).invoke();
            };
            scope.ensureActive();
            // Lists every task whose count this call raised, so the finally block releases exactly
            // those, even if the loop throws partway through.
            ArrayList acquired = new ArrayList<>(indexed.size());
            ArrayList results;
            try {
                // Probes with the same key share one running task.
                for (Object item : indexed) {
                    scope.ensureActive();
                    Object taskKey = probeKey((IndexedValue) item);
                    boolean alreadyPending;
                    // The lock covers lookup, creation, counting and submission, so two callers
                    // cannot create two tasks for one key.
                    synchronized (ProbeExecutor.lock) {
                        HashMap pending = ProbeExecutor.pending;
                        alreadyPending = pending.containsKey(taskKey);
                        PendingTask task = (PendingTask) pending.get(taskKey);
                        if (task == null) {
                            task = new PendingTask(taskKey);
                            task.futureTask = new FutureTask<>(new ProbeTask(factory, item, task, taskKey));
                            pending.put(taskKey, task);
                        }
                        task.refCount++;
                        acquired.add(task);
                        // Only the caller that takes the count from 0 to 1 submits the task.
                        // Example: call A creates the task, raises its count to 1 and executes it.
                        // Call B then finds the same key, raises the count to 2 and only waits on
                        // the running task.
                        if (task.refCount == 1 && !task.done) {
                            ProbeExecutor.executor.execute(task.getFutureTask());
                        }
                    }
                    if (alreadyPending) {
                        NodeConfigHolder holder = (NodeConfigHolder) ((IndexedValue) item).getValue();
                        ConnectionTrace.log("ping_shared", "node=" + holder.node.id + " duplicate_skipped=true");
                    }
                }
                // Results follow the order of acquired. If two entries in one call share a key,
                // both get the same task's result.
                results = new ArrayList<>(acquired.size());
                for (Object acquiredTask : acquired) {
                    FutureTask future = ((PendingTask) acquiredTask).getFutureTask();
                    // Poll in short steps so the scope can cancel the wait.
                    while (true) {
                        scope.ensureActive();
                        Object result;
                        try {
                            // The 25 ms bound means a cancelled scope is noticed within about that
                            // time, instead of blocking until the probe ends.
                            result = future.get(25L, TimeUnit.MILLISECONDS);
                            scope.ensureActive();
                        } catch (TimeoutException e) {
                            continue;
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag before turning the interrupt into a
                            // CancellationException.
                            Thread.currentThread().interrupt();
                            CancellationException cancelled = new CancellationException("Probe coordinator interrupted");
                            cancelled.initCause(e);
                            throw cancelled;
                        } catch (ExecutionException e) {
                            Throwable cause = e.getCause();
                            // Unwraps the failure so the caller sees the probe's own exception,
                            // not the ExecutionException wrapper.
                            throw sneakyThrow(cause != null ? cause : e);
                        }
                        results.add(result);
                        break;
                    }
                }
                scope.ensureActive();
            } finally {
                ArrayList released = new ArrayList<>();
                synchronized (ProbeExecutor.lock) {
                    for (Object acquiredTask : acquired) {
                        PendingTask task = (PendingTask) acquiredTask;
                        if (--task.refCount == 0) {
                            HashMap pending = ProbeExecutor.pending;
                            // A newer task may have been registered under the same key, so the map
                            // entry is removed only if it still points at this task.
                            if (pending.get(task.key) == task) {
                                pending.remove(task.key);
                            }
                            if (!task.done) {
                                // cancel(false) does not interrupt a probe already running. The
                                // remove call takes a queued one out of the executor.
                                task.getFutureTask().cancel(false);
                                ProbeExecutor.executor.remove(task.getFutureTask());
                            }
                            released.add(task);
                        }
                    }
                }
                // Runs after the lock is released, so cancelling completions never holds
                // ProbeExecutor.lock.
                for (Object releasedTask : released) {
                    ((PendingTask) releasedTask).completion.cancelAll();
                }
            }
            return results;
        }
        return null;
    }


    /**
     * Probes of one node with the same endpoint, timeout and probe share a task.
     */
    private SharedNodeProbeKey probeKey(IndexedValue item) {
        NodeProfile node = ((NodeConfigHolder) item.getValue()).node;
        NodeProbeTimeoutPolicy timeouts = (NodeProbeTimeoutPolicy) owner;
        // A minerType of 1 uses the direct-state timeout and 2 the candidate-route timeout. Any
        // other value, 0 included, uses the native TCP timeout.
        int timeoutMillis = node.minerType == 1 ? timeouts.directStateTimeoutMs
                : node.minerType == 2 ? timeouts.candidateRouteStateTimeoutMs : timeouts.nativeTcpTimeoutMs;
        // Whether a context was given (key non-null) is part of the key, so probes with and
        // without a context never share a task.
        return new SharedNodeProbeKey(node, ConfigParser.probeTarget(node), timeoutMillis, (CatalogDecoder) cache, key != null);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any throwable, checked ones included, is thrown as is. The
        // declared return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
