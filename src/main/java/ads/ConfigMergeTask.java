/*
 * Holds two deferred jobs in one Function0, and the constructor used decides which runs. Kind 0
 * removes one request timestamp from a per-key bucket and from a load state's extras. When nothing
 * is left and the ad was not shown, it completes that load as cancelled. Kind 1 takes a fresh
 * probe of a new config's node pool. It either replaces the persisted pool or merges into it,
 * based on the share of the new pool's nodes that probed successfully. It then reports ping
 * results, records the refresh attempt in shared preferences and logs analytics. It returns a
 * ConfigPingSuccess with the chosen config and the probe results.
 */
package ads;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.ads.AdLoadState;
import app.analytics.AnalyticsTracker;
import app.config.ActiveConfig;
import app.config.CacheLookupFunction;
import app.config.ConfigApiRefresher;
import app.config.ConfigParser;
import app.config.ConfigPingSuccess;
import app.config.DecryptFailure;
import app.config.DecryptSuccess;
import app.config.NoPersistedConfig;
import app.config.NodePingCachePolicy;
import app.config.NodePool;
import app.config.NodePoolStateStore;
import app.config.NodeProbeSuccess;
import app.config.NodeProfile;
import app.config.PersistedConfigResult;
import app.config.ProbeSuccess;
import app.config.RefreshProbeResults;
import app.config.RemoteConfigManager;
import app.config.RemotePolicyProvider;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ConfigMergeTask implements Function0 {

    // 0: cancel a pending load request, 1: merge a refreshed node pool
    public final int kind;

    // First captured reference (kind 0: AdRequestHandle, kind 1: Context)
    public final Object primary;

    // Second captured reference (kind 0: AdLoadState, kind 1: ProbeSuccess)
    public final Object secondary;

    // Third captured reference (kind 0: AdSourceScheduler, kind 1: RefreshProbeResults)
    public final Object tertiary;

    /**
     * Kind 0 uses this as the bucket to shrink in the request map. Kind 1 passes it to
     * reportPingResults and logNodeRefresh as the key of this refresh.
     */
    public final String cacheKey;

    /**
     * Kind 0 uses this as the request timestamp removed from the bucket and the extras. Kind 1
     * subtracts it from the current wall-clock time to get the elapsed time it reports.
     */
    public final long timestamp;

    /**
     * Builds a kind 0 task. The casts in invoke rely on primary, secondary and tertiary holding
     * exactly these argument types.
     */
    public ConfigMergeTask(AdRequestHandle requestHandle, String cacheKey, AdLoadState adLoadState,
                           long timestamp, AdSourceScheduler adSourceScheduler) {
        this.kind = 0;
        this.primary = requestHandle;
        this.cacheKey = cacheKey;
        this.secondary = adLoadState;
        this.timestamp = timestamp;
        this.tertiary = adSourceScheduler;
    }

    /**
     * Builds a kind 1 task. Secondary holds the probed config and tertiary holds its probe
     * results.
     */
    public ConfigMergeTask(Context context, ProbeSuccess probeSuccess,
                           RefreshProbeResults refreshProbeResults, String cacheKey, long timestamp) {
        this.kind = 1;
        this.primary = context;
        this.secondary = probeSuccess;
        this.tertiary = refreshProbeResults;
        this.cacheKey = cacheKey;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        long timestamp = this.timestamp;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        // Any kind other than 0 takes the merge branch. Only the two constructors set kind, so in
        // practice that branch is kind 1.
        switch (kind) {
            case 0: {
                AdRequestHandle holder = (AdRequestHandle) primary;
                AdLoadState adLoadState = (AdLoadState) secondary;
                AbstractMap extras = adLoadState.extras;
                AdSourceScheduler adSourceScheduler = (AdSourceScheduler) tertiary;
                // holder.requestIds is used as a map from cache key to the set of pending request
                // timestamps for that key.
                LinkedHashMap requests = holder.requestIds;
                String key = this.cacheKey;
                // A key with no bucket is skipped. A bucket that this removal empties is dropped,
                // so the map never keeps an empty set for a key.
                Set bucket = (Set) requests.get(key);
                if (bucket != null) {
                    // The long is boxed to Long here, so only a Long element equal to it is
                    // removed.
                    bucket.remove(timestamp);
                    if (bucket.isEmpty()) {
                        requests.remove(key);
                    }
                }
                // Extras are keyed by the same boxed timestamp. Removing a key that is absent
                // changes nothing.
                extras.remove(Long.valueOf(timestamp));
                // The load completes with a null result only when no extra is left and nothing was
                // shown. For example, two pending timestamps need two such tasks before the load
                // is completed as cancelled.
                if (!adLoadState.isShown && extras.isEmpty()) {
                    adSourceScheduler.completeLoad(adLoadState, null, "cancelled");
                }
                return unit;
            }
            default: {
                Context context = (Context) primary;
                ProbeSuccess probeSuccess = (ProbeSuccess) secondary;
                RefreshProbeResults refreshProbeResults = (RefreshProbeResults) tertiary;
                ArrayList measured = refreshProbeResults.measured;

                // The ping cache policy comes from the system config. It is used for the node
                // state update in the replace branch and again for reportPingResults.
                NodePingCachePolicy policy = RemotePolicyProvider.getSystemConfig(context).toPingCachePolicy();

                ActiveConfig activeConfig = probeSuccess.config;
                ArrayList effective = refreshProbeResults.effective;

                NodePool newPool = activeConfig.nodePool;
                List nodes;
                // A null pool or a null node list both count as a pool with no nodes.
                if (newPool != null) {
                    nodes = newPool.nodes;
                } else {
                    nodes = null;
                }
                List emptyList = Collections.emptyList();
                if (nodes == null) {
                    nodes = emptyList;
                }
                // With no nodes, neither strategy runs. activeConfig stays the probed config,
                // nothing is saved here, and the strategy label reported later is null.
                if (nodes.isEmpty()) {
                    Log.w("NodePoolMerger", "merge: new config has no nodes, returning as-is");
                } else {
                    int successCount;
                    // Counts only the probe results that are NodeProbeSuccess; other results in
                    // effective are ignored. The check throws if the count wraps past the int
                    // range.
                    if (effective.isEmpty()) {
                        successCount = 0;
                    } else {
                        int count = effective.size();
                        int index = 0;
                        successCount = 0;
                        while (index < count) {
                            Object target = effective.get(index);
                            index++;
                            if (target instanceof NodeProbeSuccess && ++successCount < 0) {
                                throw new ArithmeticException("Count overflow has happened.");
                            }
                        }
                    }
                    // Divides by the new pool's node count, not the probe count, and nodes is
                    // non-empty here. For example, 3 successes over 10 nodes gives 0.3, which
                    // picks the full replace. 1 success over 10 nodes gives 0.1, which picks the
                    // incremental merge.
                    double successRate = (double) successCount / nodes.size();
                    int nodeCount = nodes.size();
                    Object[] args = new Object[1];
                    args[0] = 100 * successRate;
                    // Formats the percentage with one decimal in the default locale, so a rate of
                    // 0.3 is logged as 30.0.
                    String ratePercent = String.format("%.1f", Arrays.copyOf(args, 1));
                    Log.i("NodePoolMerger",
                            new StringBuilder("merge: success=" + successCount + "/" + nodeCount + " rate=")
                                    .append(ratePercent).append("% threshold=20.0%").toString());

                    // At least 20% of the probed nodes must have succeeded to replace the pool outright
                    if (successRate >= 0.2) {
                        Log.i("NodePoolMerger", "Strategy: Full replace (success rate >= 20.0%)");
                        Object saveResult;
                        // A failed save is caught and only logged. The node state update below
                        // still runs with the new config either way.
                        try {
                            RemoteConfigManager.INSTANCE.saveActiveConfig(context, activeConfig);
                            saveResult = unit;
                        } catch (Throwable th) {
                            saveResult = ResultKt.createFailure(th);
                        }
                        Throwable saveError = (saveResult instanceof Result.Failure ? ((Result.Failure) saveResult).exception : null);
                        if (saveError != null) {
                            Log.w("NodePoolMerger", "Failed to persist new config: " + saveError.getMessage());
                        }
                        List nodesForMap;
                        if (newPool != null) {
                            nodesForMap = newPool.nodes;
                        } else {
                            nodesForMap = null;
                        }
                        // Maps each new node's id to its rendered config in list order. If an id
                        // repeats, the later node's value replaces the earlier one.
                        Iterable replacementNodes = nodesForMap != null ? nodesForMap : emptyList;
                        // Sizes the map from the node count, with a floor of 16.
                        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(replacementNodes, 10));
                        int mapCapacity = capacity < 16 ? 16 : capacity;
                        LinkedHashMap renderedById = new LinkedHashMap<>(mapCapacity);
                        for (NodeProfile profile : (Iterable<NodeProfile>) replacementNodes) {
                            renderedById.put(profile.id, profile.getRenderedConfig());
                        }
                        long now = System.currentTimeMillis();
                        // Queues the rendered configs, with the current time and the ping cache
                        // policy, as an update to the node pool state store.
                        NodePoolStateStore.enqueueUpdate(context, new CacheLookupFunction(renderedById, now, policy, 0));
                        List replacedNodes;
                        int replacedCount;
                        // This count is only logged. It is the new pool's node count, the same set
                        // that was just queued.
                        if (newPool != null && (replacedNodes = newPool.nodes) != null) {
                            replacedCount = replacedNodes.size();
                        } else {
                            replacedCount = 0;
                        }
                        Log.i("NodePoolMerger", "Node pool replaced: new=" + replacedCount);
                    } else {
                        int targetIndex = 0;
                        Log.i("NodePoolMerger", "Strategy: Incremental merge (success rate < 20.0%)");
                        Object existingConfigResult;
                        // DecryptSuccess yields its config, and DecryptFailure or NoPersistedConfig
                        // yields null. Any other result throws. That, like any exception from
                        // loading, is caught and treated as "no existing config".
                        try {
                            // Any Throwable raised while loading, including the no-branch
                            // exception below, becomes a Result failure rather than propagating.
                            PersistedConfigResult configResult = RemoteConfigManager.INSTANCE.loadActiveConfig(context);
                            if (configResult instanceof DecryptSuccess) {
                                existingConfigResult = ((DecryptSuccess) configResult).config;
                            } else {
                                if (!(configResult instanceof DecryptFailure) && !configResult.equals(NoPersistedConfig.INSTANCE)) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                existingConfigResult = null;
                            }
                        } catch (Throwable th) {
                            existingConfigResult = ResultKt.createFailure(th);
                        }
                        // A caught failure becomes null, so load errors take the same fallback
                        // path as a missing or undecryptable config.
                        ActiveConfig existing = (ActiveConfig) (existingConfigResult instanceof Result.Failure ? null : existingConfigResult);
                        // With no existing config, activeConfig stays the new probed config. It is
                        // neither merged nor saved in this branch.
                        if (existing == null) {
                            Log.w("NodePoolMerger", "incrementalMerge: no existing config, falling back to new config");
                        } else {
                            NodePool oldPool = existing.nodePool;
                            List oldNodes;
                            if (oldPool != null) {
                                oldNodes = oldPool.nodes;
                            } else {
                                oldNodes = null;
                            }
                            if (oldNodes == null) {
                                oldNodes = emptyList;
                            }

                            // Collects the node ids of successful probes into a set, so several
                            // successes for one id count once.
                            ArrayList successTargets = new ArrayList<>();
                            int targetCount = effective.size();
                            while (targetIndex < targetCount) {
                                Object target = effective.get(targetIndex);
                                targetIndex++;
                                if (target instanceof NodeProbeSuccess) {
                                    successTargets.add(target);
                                }
                            }
                            ArrayList successNodeIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(successTargets, 10));
                            int successTargetCount = successTargets.size();
                            int successIndex = 0;
                            while (successIndex < successTargetCount) {
                                Object target = successTargets.get(successIndex);
                                successIndex++;
                                successNodeIds.add(((NodeProbeSuccess) target).nodeId);
                            }
                            Set successfulIds = CollectionsKt.toSet(successNodeIds);

                            List newPoolNodes;
                            if (newPool != null) {
                                newPoolNodes = newPool.nodes;
                            } else {
                                newPoolNodes = null;
                            }
                            // Keeps the new-pool nodes whose id probed successfully, in new-pool
                            // order. A successful id with no matching new node adds nothing.
                            Iterable candidates = newPoolNodes == null ? emptyList : newPoolNodes;
                            ArrayList successfulNodes = new ArrayList<>();
                            for (Object node : candidates) {
                                if (successfulIds.contains(((NodeProfile) node).id)) {
                                    successfulNodes.add(node);
                                }
                            }
                            // When none of the new nodes probed well, the persisted config is
                            // returned unchanged and nothing is saved.
                            if (successfulNodes.isEmpty()) {
                                Log.w("NodePoolMerger", "incrementalMerge: no successful nodes from new config, keeping existing");
                                activeConfig = existing;
                            } else {
                                ArrayList oldIdsList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(oldNodes, 10));
                                for (NodeProfile nodeProfile : (Iterable<NodeProfile>) oldNodes) {
                                    oldIdsList.add(nodeProfile.id);
                                }
                                Set oldIds = CollectionsKt.toSet(oldIdsList);
                                // Adds only the successful nodes whose id is not already in the
                                // old pool; an id already present keeps its old entry. For
                                // example, old [A,B] and successful [B,C] merge to [C,A,B].
                                ArrayList addedNodes = new ArrayList<>();
                                int successfulCount = successfulNodes.size();
                                int nodeIndex = 0;
                                while (nodeIndex < successfulCount) {
                                    Object node = successfulNodes.get(nodeIndex);
                                    nodeIndex++;
                                    if (!oldIds.contains(((NodeProfile) node).id)) {
                                        addedNodes.add(node);
                                    }
                                }
                                // Newly seen nodes first, then the existing pool
                                ArrayList mergedNodes = new ArrayList(CollectionsKt.plus(addedNodes, (Iterable) oldNodes));

                                // New config metadata takes precedence when present; otherwise the
                                // persisted values are kept.
                                String marketGroup;
                                // newPool is non-null in this branch, because a null pool would
                                // have produced no nodes. A blank new market group falls back to
                                // the old pool's value, then to DEF when that is null. A blank old
                                // value is kept as it is.
                                if (newPool != null) {
                                    marketGroup = newPool.marketGroup;
                                } else {
                                    marketGroup = null;
                                }
                                if (marketGroup == null) {
                                    marketGroup = "";
                                }
                                if (StringsKt.isBlank(marketGroup)) {
                                    if (oldPool != null) {
                                        marketGroup = oldPool.marketGroup;
                                        if (marketGroup == null) {
                                            marketGroup = "DEF";
                                        }
                                    } else {
                                        marketGroup = "DEF";
                                    }
                                }
                                // Since newPool is non-null here, groupType always comes from the
                                // new pool, even when it is 0.
                                int groupType = newPool != null ? newPool.groupType : oldPool != null ? oldPool.groupType : 0;
                                String groupId;
                                if (newPool != null) {
                                    groupId = newPool.groupId;
                                } else {
                                    groupId = null;
                                }
                                if (groupId == null) {
                                    groupId = "";
                                }
                                // A blank new groupId falls back to the old pool's groupId, then
                                // to an empty string.
                                if (StringsKt.isBlank(groupId)) {
                                    if (oldPool != null) {
                                        groupId = oldPool.groupId;
                                    } else {
                                        groupId = null;
                                    }
                                    if (groupId == null) {
                                        groupId = "";
                                    }
                                }
                                String groupName;
                                if (newPool != null) {
                                    groupName = newPool.groupName;
                                } else {
                                    groupName = null;
                                }
                                if (groupName == null) {
                                    groupName = "";
                                }
                                // A blank new groupName falls back to the old pool's groupName,
                                // then to an empty string.
                                if (StringsKt.isBlank(groupName)) {
                                    String oldGroupName;
                                    if (oldPool != null) {
                                        oldGroupName = oldPool.groupName;
                                    } else {
                                        oldGroupName = null;
                                    }
                                    groupName = oldGroupName != null ? oldGroupName : "";
                                }
                                List newGroups;
                                if (newPool != null) {
                                    newGroups = newPool.groups;
                                } else {
                                    newGroups = null;
                                }
                                Collection groupsCollection = (Collection) (newGroups == null ? emptyList : newGroups);
                                // An empty new group list falls back to the old pool's groups, or
                                // to an empty list when the old pool has none.
                                if (groupsCollection.isEmpty()) {
                                    Collection oldGroups;
                                    if (oldPool != null) {
                                        oldGroups = oldPool.groups;
                                    } else {
                                        oldGroups = null;
                                    }
                                    groupsCollection = oldGroups == null ? emptyList : oldGroups;
                                }
                                List groups = (List) groupsCollection;
                                // The merged node list is passed through
                                // ConfigParser.inMarketGroup with the market group chosen above
                                // before it becomes the pool's nodes. The two duration arguments
                                // are written out as 12*60*60 and 30*60.
                                NodePool mergedPool = new NodePool(marketGroup, groupType, groupId, groupName, groups, 12 * 60 * 60L, 30 * 60L, ConfigParser.inMarketGroup(mergedNodes, marketGroup));
                                // The result is a copy of the existing config with the new versions
                                // and expiry and the merged pool; its other fields come from the
                                // existing config.
                                activeConfig = new ActiveConfig(existing.product, existing.platform, activeConfig.configVersion, activeConfig.policyVersion, activeConfig.expiresAtEpochMillis, existing.node, mergedPool);
                                Object mergedSaveResult;
                                // As in the replace branch, a failed save is only logged, and the
                                // merged config is still returned.
                                try {
                                    RemoteConfigManager.INSTANCE.saveActiveConfig(context, activeConfig);
                                    mergedSaveResult = unit;
                                } catch (Throwable th) {
                                    mergedSaveResult = ResultKt.createFailure(th);
                                }
                                Throwable mergedSaveError = (mergedSaveResult instanceof Result.Failure ? ((Result.Failure) mergedSaveResult).exception : null);
                                if (mergedSaveError != null) {
                                    Log.w("NodePoolMerger", "Failed to persist merged config: " + mergedSaveError.getMessage());
                                }
                                // existing counts the old pool and new counts every successful new
                                // node, including those already in the old pool. total counts the
                                // merged list. For example, old [A,B] with successful [B,C] logs
                                // existing=2 new=2 total=3.
                                int existingSize = oldNodes.size();
                                int successSize = successfulNodes.size();
                                int totalSize = mergedNodes.size();
                                Log.i("NodePoolMerger",
                                        new StringBuilder("Node pool merged: existing=" + existingSize + " new=" + successSize + " total=")
                                                .append(totalSize).toString());
                            }
                        }
                    }
                }

                // Ping results are reported only when some probes were measured. The report
                // carries both the probed config and the config chosen above.
                boolean empty = measured.isEmpty();
                String key = cacheKey;
                if (!empty) {
                    RemoteConfigManager.INSTANCE.reportPingResults(context, probeSuccess.config, policy, measured, activeConfig, key);
                }

                // Counts the successes again, because the earlier count existed only inside the
                // branch for a non-empty pool.
                int successCount;
                if (effective.isEmpty()) {
                    successCount = 0;
                } else {
                    int count = effective.size();
                    int index = 0;
                    successCount = 0;
                    while (index < count) {
                        Object target = effective.get(index);
                        index++;
                        if (target instanceof NodeProbeSuccess && ++successCount < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                // This rate divides by the probe count and is 0 when there were no probes. The
                // strategy label comes from the node-count rate that chose the branch above, and
                // it is null when the new config had no nodes.
                double successRate;
                if (!effective.isEmpty()) {
                    successRate = (double) successCount / effective.size();
                } else {
                    successRate = 0.0d;
                }
                // True when at least one probe succeeded. It decides which refresh record is
                // written below.
                boolean hasSuccess = false;
                if (!effective.isEmpty()) {
                    int count = effective.size();
                    int index = 0;
                    while (index < count) {
                        Object target = effective.get(index);
                        index++;
                        if (target instanceof NodeProbeSuccess) {
                            hasSuccess = true;
                            break;
                        }
                    }
                }
                // For example, 2 successes over 10 nodes gives 0.2, which meets the threshold and
                // labels the strategy replace.
                String strategy = nodes.isEmpty() ? null : (double) successCount / nodes.size() >= 0.2d ? "replace" : "incremental";
                // Both readings are wall-clock milliseconds, so this assumes the task's timestamp
                // came from the same clock.
                long elapsedMs = System.currentTimeMillis() - timestamp;
                // On success, the success time and the attempt time get the same instant, and the
                // new pool's node count is stored with them. apply writes them to disk in the
                // background.
                if (hasSuccess) {
                    ConfigApiRefresher refresher = ConfigApiRefresher.instance;
                    List poolNodes;
                    int nodeCount;
                    if (newPool != null && (poolNodes = newPool.nodes) != null) {
                        nodeCount = poolNodes.size();
                    } else {
                        nodeCount = 0;
                    }
                    long now = System.currentTimeMillis();
                    context.getSharedPreferences("config_api_refresh", 0).edit()
                            .putLong("last_success_time", now)
                            .putLong("last_attempt_time", now).putInt("last_node_count", nodeCount).apply();
                    Log.i("ConfigApiRefreshMgr", "markSuccess: nodeCount=" + nodeCount);
                } else {
                    ConfigApiRefresher refresher = ConfigApiRefresher.instance;
                    long now = System.currentTimeMillis();
                    context.getSharedPreferences("config_api_refresh", 0).edit()
                            .putLong("last_attempt_time", now).apply();
                    Log.w("ConfigApiRefreshMgr", "markNoUsableNodes");
                }
                AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
                List reportedNodes;
                int reportedCount;
                if (newPool != null && (reportedNodes = newPool.nodes) != null) {
                    reportedCount = reportedNodes.size();
                } else {
                    reportedCount = 0;
                }
                // Logs the cache key, whether any probe succeeded, the new pool's node count, the
                // probe-based rate, the strategy label and the elapsed time. The remaining
                // arguments are passed as given.
                AnalyticsTracker.logNodeRefresh(key, true, hasSuccess, reportedCount, successRate, strategy, elapsedMs, null, 128);
                // Returns the probed config, the existing config or the merged config, whichever
                // the steps above chose, together with the effective probe results.
                return new ConfigPingSuccess(activeConfig, effective);
            }
        }
    }
}
