/*
 * Runs one of two deferred jobs through the single no-argument invoke, with the constructor
 * choosing the job and filling four shared untyped slots that invoke casts back. The cancel job
 * removes one id from a per-tag id set and from the request's own id map, then completes the
 * request as cancelled once its last id is gone. The merge job takes a fetched config and the
 * merge input's check results and picks full replace or incremental merge from a success rate. It
 * then persists through ConfigDefaults and NodePoolStore, stamps refresh times in shared
 * preferences, sends an analytics event and returns a MergeResult.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.internal.ads.cd_2;
import com.google.android.gms.internal.ads.nf;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.analytics.AnalyticsTracker;
import app.config2.ActiveConfig;
import app.config2.AppEventHandler;
import app.config.ConfigDefaults;
import app.config.ConfigEnvelope;
import app.config.ConfigLoaded;
import app.config.ConfigNone;
import app.config.ConfigSourceInfo;
import app.config.ConfigUnavailable;
import app.config.MergeInput;
import app.config.MergeResult;
import app.config.NodePool;
import app.config.NodePoolSnapshot;
import app.config.NodePoolStore;
import app.config2.NodeProfile;
import app.config.NodeRef;
import app.config.RefreshMarker;
import app.config2.RemotePolicyProvider;
import base.Failure;
import base.ResultUtils;
import base.UnitResult;
import collect.BillingStatus;
import collect.CollectionChecks;
import collect.CollectionHelper;
import collect.CollectionOps;
import collect.MapSizing;
import functions.SettingsRowAction;
import strings.MessageFormat;
import text.StringUtils;

/**
 * Kind 0 drops a cancelled request from its registry; kind 1 merges a fetched node pool
 * into the stored configuration.
 */
public final class ConfigMergeTask implements SettingsRowAction {
    /**
     * Picks the branch in invoke: 0 comes from the request-cancel constructor and 1 from the merge
     * constructor. Any value other than 0 falls into the merge branch.
     */
    public final int kind;

    /**
     * Holds the Context for the merge job, or the registry whose e field holds the tag-to-ids map
     * for the cancel job.
     */
    public final Object source;

    /**
     * Merge constructor. startTime must be a System.currentTimeMillis value, because invoke
     * subtracts it from the current time to report elapsed milliseconds. The network argument is
     * stored in tag and becomes the first argument of the analytics event.
     */
    public ConfigMergeTask(Context context, ConfigEnvelope configEnvelope, MergeInput mergeInput, long startTime, String network) {
        this.kind = 1;
        this.source = context;
        this.target = configEnvelope;
        this.holder = mergeInput;
        this.startTime = startTime;
        this.tag = network;
    }

    /**
     * Slots shared by both kinds: target is the PendingRequest or the ConfigEnvelope, and holder
     * is the RequestDispatcher or the MergeInput. For the cancel job, startTime is the id to
     * remove and tag is the key of that id's set.
     */
    public final Object target;
    public final Object holder;
    public final long startTime;
    public final String tag;

    /**
     * Cancel constructor. Its long argument is a request id, not a time; invoke removes it, boxed
     * as Long, from the tag's id set and from the request's id map.
     */
    public ConfigMergeTask(nf registry, String tag, PendingRequest request, long startTime, RequestDispatcher dispatcher) {
        this.kind = 0;
        this.source = registry;
        this.tag = tag;
        this.target = request;
        this.startTime = startTime;
        this.holder = dispatcher;
    }

    @Override
    public final Object invoke() {
        // Both branches return this shared unit value, except the merge branch, which returns a
        // MergeResult.
        UnitResult unitResult = UnitResult.INSTANCE;
        long startTime = this.startTime;
        Object holder = this.holder;
        Object target = this.target;
        Object source = this.source;
        switch (this.kind) {
            case 0:
                {
                    PendingRequest request = (PendingRequest) target;
                    AbstractMap requestsById = request.requestsById;
                    RequestDispatcher dispatcher = (RequestDispatcher) holder;
                    // The cast assumes the registry's e field is a LinkedHashMap from tag to a Set
                    // of ids.
                    LinkedHashMap idsByTag = (LinkedHashMap) ((nf) source).e;
                    String tag = this.tag;
                    Set set = (Set) idsByTag.get(tag);
                    // A missing set only skips the tag cleanup; the id is still removed from the
                    // request's map below.
                    if (set != null) {
                        set.remove(startTime);
                        // Drops the tag once its set is empty, so the map never keeps empty sets.
                        if (set.isEmpty()) {
                            idsByTag.remove(tag);
                        }
                    }
                    requestsById.remove(startTime);
                    // Only removing the last id completes the request, and the finished flag stops
                    // an already finished request from being completed again. Example: with ids
                    // {5, 7}, cancelling 5 leaves {7} and does nothing more; cancelling 7 then
                    // empties the map and calls complete with reason cancelled.
                    if (!request.finished && requestsById.isEmpty()) {
                        dispatcher.complete(request, null, "cancelled");
                    }
                    return unitResult;
                }
            default:
                {
                    Context context = (Context) source;
                    ConfigEnvelope configEnvelope = (ConfigEnvelope) target;
                    MergeInput mergeInput = (MergeInput) holder;
                    ArrayList pending = mergeInput.pending;
                    // Read once, so the same source info goes into both the node pool snapshot and
                    // applyMerge.
                    ConfigSourceInfo configSourceInfo = RemotePolicyProvider.getSysConfig(context).getSource();
                    ActiveConfig activeConfig = configEnvelope.config;
                    ArrayList checks = mergeInput.checks;
                    NodePool nodePool = activeConfig.nodePool;
                    List newNodes;
                    // A missing pool or a missing node list counts as an empty list, and that
                    // sends the fetched config through unchanged.
                    if (nodePool != null) {
                        newNodes = nodePool.nodes;
                    } else {
                        newNodes = null;
                    }
                    List emptyList = BillingStatus.EMPTY;
                    if (newNodes == null) {
                        newNodes = emptyList;
                    }
                    ActiveConfig mergedConfig;
                    // With no nodes to judge, nothing is saved here, but pending merges, refresh
                    // marks and analytics below still run.
                    if (newNodes.isEmpty()) {
                        Log.w("NodePoolMerger", "merge: new config has no nodes, returning as-is");
                        mergedConfig = activeConfig;
                    } else {
                        int successCount;
                        // Counts the checks that are NodeRef instances; every other entry counts
                        // as a failure. The guard throws if the int counter wraps negative.
                        if (checks.isEmpty()) {
                            successCount = 0;
                        } else {
                            int size = checks.size();
                            int index = 0;
                            successCount = 0;
                            while (index < size) {
                                Object check = checks.get(index);
                                index++;
                                if (check instanceof NodeRef && ++successCount < 0) {
                                    CollectionChecks.throwCountOverflow();
                                    throw null;
                                }
                            }
                        }
                        // Divides successes by the number of nodes in the new pool, not by the
                        // number of checks. Example: 3 NodeRef checks against 10 new nodes give
                        // 0.3, shown as 30.0%, so the full replace runs; 1 of 10 gives 0.1 and the
                        // incremental merge.
                        double rate = (double) successCount / newNodes.size();
                        int nodeCount = newNodes.size();
                        // Uses the default locale, so the decimal separator in the log can be a
                        // comma on some devices.
                        String format = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(100 * rate)}, 1));
                        Log.i("NodePoolMerger",
                                MessageFormat.withCounts(successCount, nodeCount, "merge: success=", "/", " rate=")
                                .append(format).append("% threshold=20.0%").toString());
                        // Full replace: the fetched config becomes the stored config exactly as
                        // received.
                        if (rate >= 0.2d) {
                            Log.i("NodePoolMerger", "Strategy: Full replace (success rate >= 20.0%)");
                            Object result;
                            // A failed save is caught and only logged; the node pool snapshot
                            // below is written either way.
                            try {
                                ConfigDefaults.saveConfig(context, activeConfig);
                                result = unitResult;
                            } catch (Throwable th) {
                                result = new Failure(th);
                            }
                            Throwable exceptionOf = ResultUtils.exceptionOf(result);
                            if (exceptionOf != null) {
                                Log.w("NodePoolMerger", "Failed to persist new config: " + exceptionOf.getMessage());
                            }
                            NodePoolStore nodePoolStore = NodePoolStore.instance;
                            List poolNodes = nodePool != null ? nodePool.nodes : null;
                            Iterable iterable = (Iterable) (poolNodes != null ? poolNodes : emptyList);
                            // Whatever the sizing helper returns, the map starts with a capacity
                            // of at least 16.
                            int capacityFor = MapSizing.capacityFor(CollectionOps.toListOfSize(iterable, 10));
                            if (capacityFor < 16) {
                                capacityFor = 16;
                            }
                            LinkedHashMap nodesById = new LinkedHashMap(capacityFor);
                            // Keys nodes by id. A later node with a repeated id overwrites the
                            // earlier value but keeps the first insertion position.
                            for (NodeProfile nodeProfile : (Iterable<NodeProfile>) iterable) {
                                nodesById.put(nodeProfile.id, nodeProfile.getLazyValue());
                            }
                            long currentTimeMillis = System.currentTimeMillis();
                            // The snapshot is stamped with the current time and the source info
                            // read at the start.
                            NodePoolStore.save(context, new NodePoolSnapshot(nodesById, currentTimeMillis, configSourceInfo, 0));
                            List replacedNodes;
                            int newCount;
                            // The logged count is the size of the fetched list, which can be
                            // larger than the map when ids repeat.
                            if (nodePool != null && (replacedNodes = nodePool.nodes) != null) {
                                newCount = replacedNodes.size();
                            } else {
                                newCount = 0;
                            }
                            Log.i("NodePoolMerger", "Node pool replaced: new=" + newCount);
                            mergedConfig = activeConfig;
                        } else {
                            // Incremental merge: loads the stored config and adds only those
                            // fetched nodes that passed a check.
                            Log.i("NodePoolMerger", "Strategy: Incremental merge (success rate < 20.0%)");
                            Object existingConfig;
                            // A loaded result gives its config; unavailable or none gives null.
                            // Any other result throws, and that throw, like any load error, is
                            // caught and stored as a Failure.
                            try {
                                AppEventHandler config = ConfigDefaults.loadConfig(context);
                                if (config instanceof ConfigLoaded) {
                                    existingConfig = ((ConfigLoaded) config).config;
                                } else if ((config instanceof ConfigUnavailable) || config.equals(ConfigNone.INSTANCE)) {
                                    existingConfig = null;
                                } else {
                                    throw new cd_2(false);
                                }
                            } catch (Throwable th2) {
                                existingConfig = new Failure(th2);
                            }
                            // A Failure also becomes null here. Null means there is no usable
                            // stored config, so the fetched config is returned unchanged and
                            // nothing is saved.
                            mergedConfig = (ActiveConfig) (existingConfig instanceof Failure ? null : existingConfig);
                            if (mergedConfig != null) {
                                NodePool existingPool = mergedConfig.nodePool;
                                List existingNodes;
                                if (existingPool != null) {
                                    existingNodes = existingPool.nodes;
                                } else {
                                    existingNodes = null;
                                }
                                if (existingNodes == null) {
                                    existingNodes = emptyList;
                                }
                                // Collects the ids of the NodeRef checks into a set. The
                                // candidates are the fetched pool's nodes whose id is in that set.
                                ArrayList successfulChecks = new ArrayList();
                                int checkCount = checks.size();
                                int checkIndex = 0;
                                while (checkIndex < checkCount) {
                                    Object check = checks.get(checkIndex);
                                    checkIndex++;
                                    if (check instanceof NodeRef) {
                                        successfulChecks.add(check);
                                    }
                                }
                                ArrayList successfulIds = new ArrayList(CollectionOps.toListOfSize(successfulChecks, 10));
                                int successfulCount = successfulChecks.size();
                                int successfulIndex = 0;
                                while (successfulIndex < successfulCount) {
                                    Object check = successfulChecks.get(successfulIndex);
                                    successfulIndex++;
                                    successfulIds.add(((NodeRef) check).id);
                                }
                                Set successfulIdSet = CollectionHelper.toSet(successfulIds);
                                List candidates;
                                if (nodePool != null) {
                                    candidates = nodePool.nodes;
                                } else {
                                    candidates = null;
                                }
                                Iterable candidateNodes = (Iterable) (candidates == null ? emptyList : candidates);
                                ArrayList successfulNodes = new ArrayList();
                                for (Object node : candidateNodes) {
                                    if (successfulIdSet.contains(((NodeProfile) node).id)) {
                                        successfulNodes.add(node);
                                    }
                                }
                                // When no checked node matches, the stored config is returned as
                                // loaded and is not saved again.
                                if (successfulNodes.isEmpty()) {
                                    Log.w("NodePoolMerger", "incrementalMerge: no successful nodes from new config, keeping existing");
                                } else {
                                    // Gathers the stored ids, so only successful nodes missing
                                    // from the stored pool are added; nodes already stored keep
                                    // their stored version.
                                    ArrayList existingIds = new ArrayList(CollectionOps.toListOfSize(existingNodes, 10));
                                    for (NodeProfile nodeProfile : (Iterable<NodeProfile>) existingNodes) {
                                        existingIds.add(nodeProfile.id);
                                    }
                                    Set existingIdSet = CollectionHelper.toSet(existingIds);
                                    Collection existingCollection = (Collection) existingNodes;
                                    ArrayList addedNodes = new ArrayList();
                                    // Starts as success and becomes a Failure only if the save
                                    // below throws.
                                    Object result = unitResult;
                                    int addedCount = successfulNodes.size();
                                    int addedIndex = 0;
                                    while (addedIndex < addedCount) {
                                        Object node = successfulNodes.get(addedIndex);
                                        addedIndex++;
                                        if (!existingIdSet.contains(((NodeProfile) node).id)) {
                                            addedNodes.add(node);
                                        }
                                    }
                                    // Combines the newly added nodes with the stored node
                                    // collection through CollectionHelper.plus.
                                    ArrayList mergedNodes = CollectionHelper.plus(addedNodes, existingCollection);
                                    String code;
                                    // Each metadata field prefers the fetched pool's value and
                                    // falls back to the stored pool's when the fetched one is null
                                    // or blank. Code falls back to DEF only when the stored pool
                                    // or its code is missing; a blank stored code is kept.
                                    // Example: fetched code "  " and stored code "EU" give "EU".
                                    if (nodePool != null) {
                                        code = nodePool.code;
                                    } else {
                                        code = null;
                                    }
                                    if (code == null) {
                                        code = "";
                                    }
                                    if (StringUtils.isBlank(code)) {
                                        if (existingPool != null) {
                                            code = existingPool.code;
                                            if (code == null) {
                                                code = "DEF";
                                            }
                                        } else {
                                            code = "DEF";
                                        }
                                    }
                                    // Revision takes the fetched pool's value whenever that pool
                                    // exists, zero included; there is no blank test for numbers.
                                    int revision = nodePool != null ? nodePool.revision : existingPool != null ? existingPool.revision : 0;
                                    String label;
                                    if (nodePool != null) {
                                        label = nodePool.label;
                                    } else {
                                        label = null;
                                    }
                                    if (label == null) {
                                        label = "";
                                    }
                                    // Unlike code, a label with no usable value on either side
                                    // ends up as an empty string, not DEF.
                                    if (StringUtils.isBlank(label)) {
                                        if (existingPool != null) {
                                            label = existingPool.label;
                                        } else {
                                            label = null;
                                        }
                                        if (label == null) {
                                            label = "";
                                        }
                                    }
                                    String note;
                                    if (nodePool != null) {
                                        note = nodePool.note;
                                    } else {
                                        note = null;
                                    }
                                    if (note == null) {
                                        note = "";
                                    }
                                    // Note follows the label rule: fetched, then stored, then an
                                    // empty string.
                                    if (StringUtils.isBlank(note)) {
                                        String fallbackNote;
                                        if (existingPool != null) {
                                            fallbackNote = existingPool.note;
                                        } else {
                                            fallbackNote = null;
                                        }
                                        note = fallbackNote != null ? fallbackNote : "";
                                    }
                                    List newExtras;
                                    if (nodePool != null) {
                                        newExtras = nodePool.extras;
                                    } else {
                                        newExtras = null;
                                    }
                                    // Extras fall back when the fetched list is empty, not blank:
                                    // an empty fetched list takes the stored pool's extras, or an
                                    // empty list if there are none.
                                    Collection extras = (Collection) (newExtras == null ? emptyList : newExtras);
                                    if (extras.isEmpty()) {
                                        Collection fallbackExtras;
                                        if (existingPool != null) {
                                            fallbackExtras = existingPool.extras;
                                        } else {
                                            fallbackExtras = null;
                                        }
                                        extras = fallbackExtras == null ? emptyList : fallbackExtras;
                                    }
                                    NodePool newPool = new NodePool(code, revision, label, note, (List) extras, mergedNodes, 96);
                                    // Builds the result from the stored config, with the account
                                    // id and metadata of the fetched config and the new merged
                                    // pool.
                                    mergedConfig = ActiveConfig.copy$default(mergedConfig, activeConfig.accountId, activeConfig.metadata, null, newPool, 51);
                                    try {
                                        // A failed save is only logged; the merged config is still
                                        // returned and used below.
                                        ConfigDefaults.saveConfig(context, mergedConfig);
                                    } catch (Throwable th3) {
                                        result = new Failure(th3);
                                    }
                                    Throwable exceptionOf2 = ResultUtils.exceptionOf(result);
                                    if (exceptionOf2 != null) {
                                        Log.w("NodePoolMerger", "Failed to persist merged config: " + exceptionOf2.getMessage());
                                    }
                                    // Logs the stored count, the count of checked nodes (including
                                    // those already stored) and the merged list size. Example: 8
                                    // stored and 3 successful, 1 of them already stored, gives
                                    // new=3 and 2 nodes added.
                                    int existingCount = existingNodes.size();
                                    int newCount = successfulNodes.size();
                                    int totalCount = mergedNodes.size();
                                    Log.i("NodePoolMerger",
                                            MessageFormat.withCounts(existingCount, newCount, "Node pool merged: existing=", " new=", " total=")
                                            .append(totalCount).toString());
                                }
                            } else {
                                Log.w("NodePoolMerger", "incrementalMerge: no existing config, falling back to new config");
                                mergedConfig = activeConfig;
                            }
                        }
                    }
                    // Pending entries go to applyMerge with both the fetched config and the chosen
                    // result; this step is skipped when there are none.
                    if (!pending.isEmpty()) {
                        ConfigDefaults.applyMerge(context, activeConfig, configSourceInfo, pending, mergedConfig);
                    }
                    // Counts the NodeRef checks again, this time for the rate that is reported.
                    int successCount;
                    if (checks.isEmpty()) {
                        successCount = 0;
                    } else {
                        int size = checks.size();
                        int index = 0;
                        successCount = 0;
                        while (index < size) {
                            Object check = checks.get(index);
                            index++;
                            if (check instanceof NodeRef && ++successCount < 0) {
                                CollectionChecks.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    // The reported rate divides by the number of checks, while the merge decision
                    // divided by the node count, so the strategy label comes from this ratio. No
                    // checks give 0.0 and the label incremental. Example: 3 successes in 5 checks
                    // give 0.6 and the label replace.
                    double successRate;
                    if (!checks.isEmpty()) {
                        successRate = (double) successCount / checks.size();
                    } else {
                        successRate = 0.0d;
                    }
                    // True when any check is a NodeRef, the same condition as a nonzero count.
                    boolean anySuccess = false;
                    if (!checks.isEmpty()) {
                        int size = checks.size();
                        for (int index = 0; index < size; index++) {
                            if (checks.get(index) instanceof NodeRef) {
                                anySuccess = true;
                                break;
                            }
                        }
                    }
                    String strategy = successRate >= 0.2d ? "replace" : "incremental";
                    // Covers the whole run from construction time, including any disk writes done
                    // above.
                    long elapsedMillis = System.currentTimeMillis() - startTime;
                    // With at least one working node, both timestamps get the same instant and the
                    // stored node count is the fetched pool's size, not the merged total.
                    // Otherwise only the attempt time moves, so last_success_time keeps its
                    // earlier value.
                    if (anySuccess) {
                        RefreshMarker refreshMarker = RefreshMarker.instance;
                        List poolNodes;
                        int nodeCount;
                        if (nodePool != null && (poolNodes = nodePool.nodes) != null) {
                            nodeCount = poolNodes.size();
                        } else {
                            nodeCount = 0;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // Mode 0 is MODE_PRIVATE. apply updates the in-memory values at once and
                        // writes to disk in the background.
                        SharedPreferences.Editor edit = context.getSharedPreferences("config_api_refresh", 0).edit();
                        edit.putLong("last_success_time", currentTimeMillis);
                        edit.putLong("last_attempt_time", currentTimeMillis);
                        edit.putInt("last_node_count", nodeCount);
                        edit.apply();
                        Log.i("ConfigApiRefreshMgr", "markSuccess: nodeCount=" + nodeCount);
                    } else {
                        RefreshMarker refreshMarker = RefreshMarker.instance;
                        long currentTimeMillis = System.currentTimeMillis();
                        context.getSharedPreferences("config_api_refresh", 0).edit().putLong("last_attempt_time", currentTimeMillis).apply();
                        Log.w("ConfigApiRefreshMgr", "markNoUsableNodes");
                    }
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
                    List poolNodes;
                    int nodeCount;
                    // As for the refresh mark, the count is the fetched pool's size.
                    if (nodePool != null && (poolNodes = nodePool.nodes) != null) {
                        nodeCount = poolNodes.size();
                    } else {
                        nodeCount = 0;
                    }
                    Double rateValue = Double.valueOf(successRate);
                    Long elapsedValue = Long.valueOf(elapsedMillis);
                    // The event carries the network tag, whether any check succeeded, the fetched
                    // node count, the reported rate, the strategy label and the elapsed time.
                    AnalyticsTracker.trackNodeRefresh(this.tag, true, anySuccess, nodeCount, rateValue, strategy, elapsedValue, null, 128);
                    // Pairs the chosen config (fetched, stored or merged) with the original check
                    // list.
                    return new MergeResult(mergedConfig, checks);
                }
        }
    }
}
