/*
 * Manages remote node configuration: it picks which pool nodes to offer, decides when a config
 * pull is due, fetches and probes nodes, and keeps the active config encrypted in
 * SharedPreferences. A refresh flows from refreshNodes through buildPullRequest and the store's
 * fetchConfig. It then probes the returned nodes, merges fresh and cached pings, and hands the
 * result to a merge task run inside the ProbeScope. Node selection is a two-stage pipeline:
 * filterNodesByGroup narrows the pool to a group, then selectFastestNodes keeps nodes near each
 * market's fastest ping. Saved per-node states from NodePoolStateStore feed both stages and are
 * trusted only where matchesIdentity holds.
 */
package app.config

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import app.ui.RefreshListener
import app.dispatch3.ErrorLog
import app.bundle.store.BundlePrefsStore
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ads.ConfigMergeTask
import app.analytics.PingTelemetry

/**
 * Single shared instance whose own monitor is the lock taken by loadPackagedDefaults,
 * setRegionBlocked and getInstallCredentials.
 */
object RemoteConfigManager : CatalogDecoder {
    /**
     * SharedPreferences file that holds only the encrypted active config; every access here uses
     * mode 0, which is MODE_PRIVATE.
     */
    private const val PREFS_NAME = "zeroping_remote_config"
    /**
     * Key under which saveActiveConfig writes the JSON envelope and loadActiveConfig reads it
     * back; clearActiveConfig removes only this key.
     */
    private const val SECURE_ACTIVE_CONFIG_KEY = "active_config_encrypted_v1"

    @Volatile
    var defaultsCache: Map<String, Any>? = null

    /**
     * Ranks nodes by pingMs. A node with a zero value or no state counts as
     * unavailable. Example: fastest in its group is 40 and the offset is 30, so 65 is kept and 75
     * is dropped unless padding adds it.
     */
    fun selectFastestNodes(
        nodes: List<NodeProfile>,
        nodeStates: Map<String, NodePoolNodeState>,
        autoRangePolicy: AutoRangePolicy
    ): List<NodeProfile> {
        // 1. 只保留在 nodeStates 中存在且身份匹配的节点
        val knownNodes = nodes.filter { node ->
            nodeStates[node.id]?.matchesIdentity(node) == true
        }

        // 2. 若保存的状态中 status 不为空，则用它覆盖节点的 status
        val processedNodes = knownNodes.map { node ->
            val state = nodeStates[node.id]?.takeIf { it.matchesIdentity(node) }
            // A blank status string is treated like no status, so the node keeps its own region
            // value.
            val status = state?.status?.takeIf { it.isNotBlank() }

            if (status != null) {
                // The saved status replaces region on a copy, so the returned nodes carry the
                // overridden region while the input NodeProfile is unchanged.
                node.copy(
                    region = status
                )
            } else {
                node
            }
        }

        // 3. 只保留 NORMAL 节点
        val visibleNodes = processedNodes.filter { it.region == "NORMAL" }

        // 4. 确定节点可用性标准 (延迟 > 0)
        val availableNodes = visibleNodes.filter { node ->
            val state = nodeStates[node.id]
            // Example: a pingMs of 0 and a node with no saved state both fail here, so neither
            // node reaches ranking or padding.
            state?.pingMs?.let { it > 0L } ?: false
        }

        // With no available node there is nothing to rank or pad, so even a positive
        // minPingMinerCount yields an empty list.
        if (availableNodes.isEmpty()) {
            return emptyList()
        }

        // 5. 按市场组 (marketGroup) 分组并计算每组最快的节点延迟
        val groupedByMarket = availableNodes.groupBy {
            // 如果 marketGroup 为空，则归入 "unknown" 组
            it.marketGroup.trim().lowercase().ifBlank { "unknown" }
        }
        // Groups produced by groupBy are never empty, so minOf cannot throw here.
        val marketFastestMs = groupedByMarket.mapValues { (_, groupNodes) ->
            groupNodes.minOf { nodeStates[it.id]?.pingMs ?: Long.MAX_VALUE }
        }

        // 6. 筛选出处于市场最快节点误差范围内的节点
        val nodesWithinRange = availableNodes.filter { node ->
            val state = nodeStates[node.id] ?: return@filter false
            // The key must be normalised exactly as in the groupBy above, or the lookup misses and
            // the node is dropped; ' US ' and 'us' share one market, and an empty group lands in
            // 'unknown'.
            val marketKey = node.marketGroup.trim().lowercase().ifBlank { "unknown" }
            val fastest = marketFastestMs[marketKey] ?: return@filter false
            (state.pingMs - fastest) <= autoRangePolicy.autoModeRangeOffsetMs
        }

        // Only ids are kept, so the result can be rebuilt in availableNodes order and padding can
        // skip nodes already chosen.
        val resultIds = nodesWithinRange.map { it.id }.toMutableSet()
        // In-range nodes keep their input order and are not re-sorted by ping.
        val finalResult = availableNodes.filter { it.id in resultIds }.toMutableList()

        // 7. Baseline Rule: 若结果不足 N 个节点，用剩余最快的节点补充至 N
        val targetCount = autoRangePolicy.minPingMinerCount.coerceAtLeast(0).coerceAtMost(availableNodes.size) // 确保 N 不超过可用节点总数
        // Example: 5 available nodes, 2 within range and minPingMinerCount 4 give a target of 4,
        // so the 2 fastest of the other 3 are appended. A negative count becomes 0 and adds
        // nothing.
        if (finalResult.size < targetCount) {
            val remainingAvailableNodes = availableNodes.filterNot { resultIds.contains(it.id) }
            // Padding is sorted by ping and appended after the in-range nodes, so the final list
            // is not ping-ordered overall.
            val padding = remainingAvailableNodes
                .sortedBy { nodeStates[it.id]?.pingMs ?: Long.MAX_VALUE }
                .take(targetCount - finalResult.size)
            finalResult.addAll(padding)
        }

        return finalResult
    }

    /**
     * Applies the group and HIDE filters with no exclusions, then the range selection, using the
     * same nodeStates for both stages.
     */
    fun selectNodes(
        pool: NodePool?,
        requestedGroup: String,
        nodeStates: Map<String, NodePoolNodeState>,
        autoRangePolicy: AutoRangePolicy
    ): List<NodeProfile> {
        val filteredNodes = filterNodesByGroup(pool, requestedGroup, nodeStates, emptySet())
        return selectFastestNodes(filteredNodes, nodeStates, autoRangePolicy)
    }

    /**
     * 核心过滤逻辑：按照指定分组对节点列表进行过滤
     */
    fun filterNodesByGroup(
        pool: NodePool?,
        requestedGroup: String,
        nodeStates: Map<String, NodePoolNodeState> = emptyMap(),
        excludedNodeIds: Set<String> = emptySet()
    ): List<NodeProfile> {
        // A null pool and a pool without nodes both return empty here, before any group is
        // consulted.
        val allNodes = pool?.nodes.orEmpty()
        if (allNodes.isEmpty()) return emptyList()

        var filteredNodes = pool?.let { activePool ->
            val groups = activePool.groups
            val nodes = activePool.nodes
            // Matching ignores case and surrounding spaces, and a blank request means 'auto'.
            val requested = requestedGroup.trim().lowercase()
            val matchedGroupKey = requested.ifBlank { "auto" }

            // A 'node_' key picks a single node by id and bypasses groups and labels; 'Node_7 '
            // becomes 'node_7' and matches an id 'NODE_7'.
            if (matchedGroupKey.startsWith("node_")) {
                val id = normalizeSelectionId(matchedGroupKey)
                nodes.filter { it.id.equals(id, ignoreCase = true) }
            } else if (groups.isNotEmpty()) {
                // With explicit groups, 'auto' takes the first group reporting an auto route
                // group, and any other key must equal a group id; find returns only the first
                // match.
                val group = groups.find {
                    if (matchedGroupKey == "auto") it.hasAutoRouteGroup()
                    else it.id.equals(matchedGroupKey, ignoreCase = true)
                }

                // An unknown group yields no nodes; unlike the label path, there is no fallback to
                // the whole pool.
                if (group != null) {
                    // Nodes keep pool order rather than the group's nodeIds order, and ids listed
                    // in the group but absent from the pool are ignored.
                    val groupNodeIds = group.nodeIds.toSet()
                    nodes.filter { it.id in groupNodeIds }
                } else emptyList()
            } else {
                // 节点标签匹配逻辑
                val filtered = nodes.filter { node ->
                    val key = matchedGroupKey
                    // Without groups, 'auto' matches nodes whose routeGroups contain 'auto' in any
                    // letter case.
                    if (key == "auto") {
                        node.routeGroups.any { it.equals("auto", ignoreCase = true) }
                    } else {
                        // 构造匹配候选列表
                        val candidates = listOf(
                            key,
                            key.substringBefore('_'),
                            key.removeSuffix("_free"),
                            key.removeSuffix("_premium"),
                            key.removeSuffix("_trial")
                        ).filter { it.isNotBlank() }

                        // Example: key 'us_premium' gives the candidates 'us_premium', 'us',
                        // 'us_premium', 'us', 'us_premium'. The duplicates are harmless because a
                        // single match is enough.
                        val matchedLabel = node.routeGroups.any { label ->
                            candidates.any { label.equals(it, ignoreCase = true) }
                        }
                        if (matchedLabel) true else {
                            // Country is tried only when no label matched, with the same
                            // candidates, so 'us_free' also selects nodes whose country is 'US'.
                            candidates.any { node.country.equals(it, ignoreCase = true) }
                        }
                    }
                }
                // If no node matches a label or a country, every pool node is returned instead of
                // none.
                if (filtered.isNotEmpty()) filtered else nodes
            }
        } ?: emptyList()

        // 过滤掉 status 为 HIDE 的节点 或保存状态为 HIDE 的节点
        filteredNodes = filteredNodes.filterNot {
            // A saved HIDE status counts only when the state matches the node's identity, so a
            // state left from a replaced node cannot hide it.
            val state = nodeStates[it.id]?.takeIf { s -> s.matchesIdentity(it) }
            // 检查节点原始 status 或 当前保存的 status
            it.region == "HIDE" || state?.status == "HIDE"
        }

        // 过滤掉被排除的节点
        if (excludedNodeIds.isNotEmpty()) {
            // Exclusion compares ids exactly and case-sensitively, unlike the group and node_
            // matching above.
            filteredNodes = filteredNodes.filter { it.id !in excludedNodeIds }
        }

        return filteredNodes
    }

    /**
     * When transports is omitted, it defaults to a fresh defaultTransports() list built at each
     * call; the market ISO comes from RegionResolver applied to the given region signals.
     */
    fun buildPullRequest(
        region: RegionSignals,
        appVersion: String,
        integrity: AppIntegritySignals,
        installCredentials: InstallKey,
        transports: ArrayList<String> = defaultTransports()
    ): ConfigRequest = ConfigRequest(
        marketIso = RegionResolver.resolveCountry(region),
        appVersion = appVersion,
        integritySignals = integrity,
        installKey = installCredentials,
        supportedTransports = transports
    )

    @JvmStatic
    fun accessLevelOf(value: String): MarketBehavior =
        MarketBehavior.entries.firstOrNull { it.wireName == value.trim().lowercase(Locale.US) }
            ?: MarketBehavior.Limited

    // 支持 webtunnel 时把它放在默认传输列表最前面
    @JvmStatic
    fun defaultTransports(): ArrayList<String> =
        arrayListOf("tcp", "raw", "grpc", "xhttp", "ws", "hysteria").also { transports ->
            if (ProtocolCapabilities.collectCapabilities().contains("webtunnel_v1")) {
                // Inserting at index 0 moves the six base transports down, giving seven entries;
                // each call builds a new list, so a caller may change it freely.
                transports.add(0, "webtunnel")
            }
        }

    /**
     * Malformed JSON is not caught here, so the JSONException propagates to loadPackagedDefaults.
     */
    @Throws(JSONException::class)
    internal fun parsePackagedDefaults(content: String): Map<String, Any>? {
        val root = JSONObject(content)
        // The presence of this key rejects the whole file, not just that one entry.
        if (root.has("config_api_domains")) {
            ErrorLog.e("Plaintext endpoint defaults forbidden")
            return null
        }
        // buildMap is inline, so the return null below leaves parsePackagedDefaults itself and
        // discards any entries already put.
        return buildMap<String, Any> {
            val keys = root.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = root.get(key)
                // Every value must be a String: a number, a boolean, a nested object or the
                // literal marker 'STRING_TOO_LARGE' rejects the whole map, so {"a":"x","b":1}
                // returns null.
                if (value !is String || value == "STRING_TOO_LARGE") {
                    ErrorLog.e("Invalid packaged default")
                    return null
                }
                // Empty strings pass validation but are omitted, so such keys are absent from the
                // map.
                if (value.isNotEmpty()) put(key, value)
            }
        }
    }

    /**
     * Double-checked lazy load: the first check skips the lock once a map is cached, and the
     * second stops two threads from both reading the asset.
     */
    fun loadPackagedDefaults(context: Context): Map<String, Any>? {
        defaultsCache?.let { return it }
        synchronized(this) {
            defaultsCache?.let { return it }
            // A missing asset or malformed JSON is caught and becomes an empty map, which is
            // cached. A null from parsePackagedDefaults is stored as null, so the next call reads
            // the asset again.
            val defaults = runCatching {
                context.assets.open("remote_config_defaults.json").bufferedReader(Charsets.UTF_8)
                    .use { parsePackagedDefaults(it.readText()) }
            }.getOrElse {
                Log.w("RemotePolicyProvider", "Packaged Remote Config defaults unavailable")
                emptyMap()
            }
            defaultsCache = defaults
            return defaults
        }
    }

    /**
     * A missing or blank stored value returns NoPersistedConfig.INSTANCE before any decryption is
     * attempted.
     */
    fun loadActiveConfig(context: Context): PersistedConfigResult {
        val encryptedPayload = context.getSharedPreferences(PREFS_NAME, 0)
            .getString(SECURE_ACTIVE_CONFIG_KEY, null)
            ?.takeIf { it.isNotBlank() }
            ?: return NoPersistedConfig.INSTANCE
        // Any decrypt, parse or compatibility failure clears the stored config, so later loads
        // return NoPersistedConfig.INSTANCE.
        return runCatching {
            // Decrypt, JSON parse and compatibility check run in that order inside one
            // runCatching, so a throw from any of them takes the failure branch.
            ConfigParser.requireCompatible(
                ConfigParser.parseActiveConfig(JSONObject(ConfigParser.decrypt(encryptedPayload)))
            )
        }.fold(
            onSuccess = { config -> DecryptSuccess(config) },
            onFailure = {
                Log.w("SecureActiveConfigStore", "Persisted remote config failed decryption or compatibility validation")
                clearActiveConfig(context)
                DecryptFailure()
            }
        )
    }

    /**
     * Serialises the config and its pool to JSON, encrypts it with AES-GCM under
     * ConfigParser.activeConfigKey() and stores the envelope that loadActiveConfig later passes to
     * ConfigParser.decrypt. JSONObject.put with a null value removes the key, so a config without
     * a node or a nodePool stores no such field.
     */
    fun saveActiveConfig(context: Context, config: ActiveConfig) {
        val payload = JSONObject()
            .put("product", config.product)
            .put("platform", config.platform)
            .put("config_version", config.configVersion)
            .put("policy_version", config.policyVersion)
            .put("expires_at", config.expiresAtEpochMillis)
            .put("node", config.node?.toJson())
            .put("node_pool", config.nodePool?.let { pool ->
                JSONObject()
                    .put("market_group", pool.marketGroup)
                    .put("group_type", pool.groupType)
                    .put("group_id", pool.groupId)
                    .put("group_name", pool.groupName)
                    .put("groups", JSONArray(pool.groups.map { group ->
                        JSONObject()
                            .put("id", group.id)
                            .put("name", group.name)
                            .put("flag", group.flag)
                            .put("type", group.type)
                            .put("route_groups", JSONArray(group.routeGroups))
                            .put("node_ids", JSONArray(group.nodeIds))
                    }))
                    .put("refresh_after_seconds", pool.refreshAfterSeconds)
                    .put("retry_after_seconds", pool.retryAfterSeconds)
                    .put("nodes", JSONArray(pool.nodes.map { it.toJson() }))
            })
        // init gets no IV, so the provider picks a fresh one on each save; it is read back from
        // cipher.iv and stored beside the ciphertext, to which GCM appends its tag.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, ConfigParser.activeConfigKey())
        val ciphertext = cipher.doFinal(payload.toString().toByteArray(Charsets.UTF_8))
        // Both binary parts are Base64 with NO_WRAP, so each is a single line inside the JSON
        // envelope.
        val encrypted = JSONObject()
            .put("version", 1)
            .put("alg", "AES-256-GCM")
            .put("iv_base64", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            .put("ciphertext_base64", Base64.encodeToString(ciphertext, Base64.NO_WRAP))
            .toString()
        // apply() writes to disk asynchronously, but the in-memory preferences update at once, so
        // a following loadActiveConfig in the same process sees the new value.
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(SECURE_ACTIVE_CONFIG_KEY, encrypted).apply()
    }

    /**
     * Called by loadActiveConfig on any failure; it removes only the config key and leaves the
     * rest of the file alone.
     */
    fun clearActiveConfig(context: Context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(SECURE_ACTIVE_CONFIG_KEY).apply()
    }

    /**
     * Stores probe results in NodePoolStateStore, then emits telemetry. State is written only for
     * nodes whose renderedConfig equals the one in previousConfig. Telemetry covers every valid
     * result allowed by the miner-type test mode, whether or not its state was stored.
     */
    fun reportPingResults(
        context: Context,
        config: ActiveConfig,
        probeSettings: NodePingCachePolicy,
        results: ArrayList<ProbeTarget>,
        previousConfig: ActiveConfig,
        source: String
    ) {
        // Nothing is stored or reported when no result survives ConfigParser's validity filter.
        val validResults = ConfigParser.filterValidResults(results)
        if (validResults.isEmpty()) return

        val nodesById = config.nodePool?.nodes?.associateBy { it.id } ?: emptyMap()
        val previousNodesById = previousConfig.nodePool?.nodes?.associateBy { it.id } ?: emptyMap()

        // 只记录在新旧配置中指纹一致的节点
        for (result in validResults) {
            val probeContext = result.handler
            // A result that carries a handler uses the handler's node; otherwise the node is
            // looked up by endpoint in the new config.
            val node = if (probeContext != null) probeContext.node else nodesById[result.endpoint]
            val previousNode = previousNodesById[result.endpoint]
            // renderedConfig acts as a fingerprint: when a node changed between the two configs,
            // its ping describes the old setup and is not stored.
            if (node != null && previousNode?.renderedConfig == node.renderedConfig) {
                when (result) {
                    is NodeProbeSuccess -> NodePoolStateStore.recordPing(
                        context, result.nodeId, result.pingMs, result.serverStatus, node.renderedConfig
                    )
                    is PingFailure -> {
                        val failedNodeId = result.nodeId
                        val fingerprint = node.renderedConfig
                        // A failure without a node id is skipped; the true flag and probeSettings
                        // are passed on to recordProbeResult unchanged.
                        if (failedNodeId.isNotBlank()) {
                            NodePoolStateStore.recordProbeResult(context, failedNodeId, probeSettings, true, fingerprint)
                        }
                    }
                }
                Log.i(
                    "NodePingRefreshManager",
                    "Ping result node=${result.endpoint} result=${result::class.simpleName} minerType=${node.minerType}"
                )
            }
        }

        // A null set means no miner-type restriction; otherwise only the listed types are
        // reported.
        val allowedMinerTypes = RemotePolicyProvider.getPingResultTestMode(
            context, RegionResolver.resolveCountry(ConfigParser.localRegion(context))
        )
        val reportableResults = validResults.filter { result ->
            val probeContext = result.handler
            val minerType = if (probeContext != null) {
                probeContext.node.minerType
            } else {
                // A result with no handler and no matching node counts as miner type 0.
                nodesById[result.endpoint]?.minerType ?: 0
            }
            allowedMinerTypes == null || allowedMinerTypes.contains(minerType)
        }

        // Every entry in this batch shares one reportedAt timestamp.
        val reportedAt = System.currentTimeMillis()
        val telemetry = ConfigParser.buildTelemetry(source, reportableResults)
        val rejectedCount = telemetry.rejectedCount
        // Results that ConfigParser could not turn into telemetry are only counted and logged,
        // never recorded.
        if (rejectedCount > 0) {
            Log.w("NodePingRefreshManager", "Ping telemetry rejected malformed node IDs count=$rejectedCount")
        }
        for (entry in telemetry.entries) {
            PingTelemetry.record(entry.nodeId, entry.outcome, entry.source, reportedAt, entry.delayMs, entry.errorType)
        }
    }

    /**
     * Runs the block only while the session is active and throws CancellationException otherwise.
     * An exception thrown inside the block is captured and rethrown by getOrThrow after
     * runIfBeforeDeadline returns. If it reports success without running the block, this throws
     * IllegalStateException.
     */
    fun runInSession(session: ProbeScope, block: () -> Any?): Any? {
        var outcome: Result<Any?>? = null
        if (!session.runIfBeforeDeadline { outcome = runCatching { block() } }) {
            throw CancellationException("Node refresh cancelled or expired")
        }
        val result = outcome
        if (result != null) {
            return result.getOrThrow()
        }
        // When the session accepted the call but the block never set outcome, the code logs
        // through ErrorLog and returns null rather than throwing.
        ErrorLog.e("Required value was null.")
        return null
    }

    /**
     * Decides whether a pull is due, then fetches the config, probes its nodes and hands the
     * merged measurements to ConfigMergeTask, or hands a failure to ConfigApiFailureHandler. Both
     * run through runInSession, so a cancelled or expired session throws CancellationException
     * instead of returning.
     */
    fun refreshNodes(
        context: Context,
        reason: String,
        listener: RefreshListener? = null,
        session: ProbeScope = ProbeScope()
    ): NodeRefreshResult? {
        // Fails fast, before any preferences are read, when the session is already cancelled or
        // expired.
        session.ensureActive()
        val startedAt = System.currentTimeMillis()
        ConfigApiRefresher.instance.getLastRequestStart(context)

        val due: Boolean
        if (reason == "connection_failure") {
            // Reads the in-flight request and the timestamps while holding the ConfigApiRefresher monitor.
            // A pending refresh makes this reason never due.
            due = synchronized(ConfigApiRefresher.instance) {
                if (ConfigApiRefresher.inFlightRequest == null) {
                    val lastRefreshAt = ConfigApiRefresher.instance.getLastRequestStart(context)
                    val now = System.currentTimeMillis()
                    val cooldownMs = ConfigApiRefresher.getIntervalMillis(context)
                    // Due when there was no earlier request or more than the cooldown has passed.
                    // Example: last request at 1,000,000 ms with a cooldown of 300,000 is not due
                    // at 1,250,000 but is due at 1,300,001, and a clock reading at or before
                    // lastRefreshAt is never due.
                    !(lastRefreshAt > 0L && (now <= lastRefreshAt || now - lastRefreshAt <= cooldownMs))
                } else {
                    false
                }
            }
        } else {
            val prefs = context.getSharedPreferences("config_api_refresh", 0)
            val lastSuccessAt = prefs.getLong("last_success_time", 0L)
            val lastAttemptAt = prefs.getLong("last_attempt_time", 0L)
            val now = System.currentTimeMillis()
            val policy = RemotePolicyProvider.getSystemConfig(context)
            // Both policy values are minutes converted to milliseconds; 60 becomes 3,600,000.
            val successIntervalMs = policy.configApiIntervalRefreshMinutes * 60 * 1000L
            val prioritized = ConfigApiRefresher.immediateReasons.contains(reason)
            val nextAttemptAt = policy.configApiMinRefreshMinutes * 60 * 1000L + lastAttemptAt
            // Example: with min refresh 5, interval 60, and last attempt and last success both at
            // T, a prioritized reason is due at T+60 min and any other reason at T+5 min. If the
            // last attempt came after the last success, every reason is due 5 min after that
            // attempt.
            val dueAt = if (prioritized && lastAttemptAt <= lastSuccessAt) {
                maxOf(nextAttemptAt, lastSuccessAt + successIntervalMs)
            } else {
                nextAttemptAt
            }
            due = now >= dueAt
        }

        // Not due means no pull. The notice goes through the session and the result is
        // SkipReasonResult.
        if (!due) {
            // These values come from ConfigApiRefresher for the notice, not from the dueAt
            // computed above.
            val minutesLeft = ConfigApiRefresher.instance.getMinutesUntilRefresh(context, reason)
            val nextRefreshAt = ConfigApiRefresher.instance.getNextAllowedTime(context, reason)
            // NodeRefreshThrottledReporter is passed as the block, so it runs only while the
            // session is active; a cancelled session throws here instead of returning
            // SkipReasonResult.
            runInSession(session, NodeRefreshThrottledReporter(reason, nextRefreshAt, minutesLeft))
            return SkipReasonResult("Next refresh in $minutesLeft minutes")
        }

        // Region, app version, integrity signals and install credentials are collected afresh on
        // every due refresh.
        val request = buildPullRequest(
            ConfigParser.localRegion(context),
            ConfigParser.appVersion(context),
            ConfigParser.deviceIntegrity(context),
            getInstallCredentials(context),
            defaultTransports()
        )
        val outcome = NodePoolHolder.getStore().fetchConfig(context, request, session, reason)
        // The fetch can take a while, so the session is checked again before any probing starts.
        session.ensureActive()

        return when (outcome) {
            is ProbeSuccess -> {
                Log.i("NodeRefreshManager", "refreshNodes: Config API success, source=" + outcome.source)
                // The listener is optional; when it is null, the block just returns null inside
                // the session.
                runInSession(session) { listener?.onConfigPulled(outcome) }

                val config = outcome.config
                var nodes: List<NodeProfile> = emptyList()
                session.ensureActive()
                val policy = RemotePolicyProvider.getSystemConfig(context)
                val limits = NodeProbeTimeoutPolicy(policy.nodeDirectStateTimeoutMs, policy.nodeCandidateRouteStateTimeoutMs, policy.nodeNativeTcpTimeoutMs)
                val prober = BundlePrefsStore(context, null, limits, 0)
                val probeSettings = policy.toPingCachePolicy()
                // States are requested for the config's nodes before nodes is reassigned, and the
                // empty list is used when there is no pool. The cast expects a String-keyed map of
                // NodePoolNodeState.
                @Suppress("UNCHECKED_CAST")
                val nodeStates = NodePoolStateStore.getFreshStatesForRequest(context, probeSettings, config.nodePool?.nodes ?: nodes) as Map<String, NodePoolNodeState>
                // A config without a pool leaves nodes empty, so nothing is probed and merged
                // stays empty.
                config.nodePool?.nodes?.let { nodes = it }

                // Results are keyed by endpoint, which must equal the node id for the merge below
                // to find them.
                @Suppress("UNCHECKED_CAST")
                val measured = prober.probe(nodes, nodeStates, false, session) as ArrayList<ProbeTarget>
                val measuredById = measured.associateBy { it.endpoint }

                // 未测到的节点使用缓存的延迟
                val merged = ArrayList<ProbeTarget>()
                // A measured result wins. Otherwise a matching saved state with a positive ping
                // becomes a NodeProbeSuccess tagged "cached". Nodes with neither are left out.
                for (node in nodes) {
                    // Example: for nodes A, B and C, where A was measured, B has a matching state
                    // with 42 ms and C has neither, merged holds A's result and a cached success
                    // of 42 ms for B, and nothing for C.
                    val result = measuredById[node.id]
                        ?: nodeStates[node.id]
                            ?.takeIf { it.matchesIdentity(node) && it.pingMs > 0L }
                            ?.let { state ->
                                NodeProbeSuccess(node.id, state.pingMs, "cached", state.status)
                            }
                    if (result != null) {
                        merged.add(result)
                    }
                }
                // Both the merged list and the raw measurements go to the merge task.
                val measurements = RefreshProbeResults(merged, measured)
                Log.i(
                    "NodeRefreshManager",
                    "refreshNodes: measured=" + measured.size + " cached=" + (merged.size - measured.size)
                )

                // Looks nodes up in the fetched pool; only results for miner type 2 are logged
                // here, together with their probe target.
                val poolNodesById = outcome.config.nodePool?.nodes?.associateBy { it.id } ?: emptyMap()
                for (result in measured) {
                    val node = poolNodesById[result.endpoint]
                    if (node != null && node.minerType == 2) {
                        when (result) {
                            is NodeProbeSuccess -> Log.i(
                                "NodeRefreshManager",
                                "candidate_route_probe success node=${node.id} target=" +
                                    "${ConfigParser.probeTarget(node)} delayMs=${result.pingMs}"
                            )
                            is PingFailure -> Log.w(
                                "NodeRefreshManager",
                                "candidate_route_probe failed node=${node.id} target=" +
                                    "${ConfigParser.probeTarget(node)} errorType=${result.errorType}" +
                                    " message=${result.errorMessage}"
                            )
                        }
                    }
                }
                // The merge task runs under the session; its return value is cast to
                // NodeRefreshResult?, and an exception inside it is rethrown by runInSession.
                runInSession(
                    session, ConfigMergeTask(context, outcome, measurements, reason, startedAt)
                ) as NodeRefreshResult?
            }
            is ProbeFailure2 ->
                runInSession(session, ConfigApiFailureHandler(outcome, context, startedAt, reason)) as NodeRefreshResult?
        }
    }

    /**
     * Never probes: after the session check it returns a PingFailure with ping 0, tagged as a
     * candidate-route state check that lacked context, so a caller receives a failure for every
     * node passed here.
     */
    override fun decode(node: NodeProfile, session: ProbeScope): ProbeTarget {
        session.ensureActive()
        return PingFailure(
            node.id,
            0L,
            checkType = "candidate_route_state_measure",
            errorType = "missing_context_for_candidate_route_delay_probe",
        )
    }

    @Synchronized
    fun setRegionBlocked(context: Context, blocked: Boolean) {
        val wasBlocked = context.getSharedPreferences("zeroping_region_blocked", 0)
            .getBoolean("is_region_blockedged", false)
        val editor = context.getSharedPreferences("zeroping_region_blocked", 0).edit()
            .putBoolean("is_region_blockedged", blocked)
        if (blocked && !wasBlocked) {
            editor.putLong("blocked_at", System.currentTimeMillis())
            editor.putLong(
                "blocked_episode",
                context.getSharedPreferences("zeroping_region_blocked", 0).getLong("blocked_episode", 1L) + 1L
            )
        } else if (!blocked) {
            // A blocked=false call removes blocked_at. A repeated blocked=true keeps it.
            editor.remove("blocked_at")
        }
        // Every change goes through one editor and one apply, so the flag and its timestamps are
        // committed together.
        editor.apply()
    }

    private const val INSTALL_KEY_PREFS_NAME = "zeroping_install_key"
    private const val INSTALL_KEY_ID = "install_key_id"
    /**
     * Algorithm label sent in InstallKey next to the public key; it names OAEP with SHA-256 and
     * MGF1 with SHA-1.
     */
    private const val RSA_OAEP_SHA256_MGF1SHA1 = "RSA-OAEP-SHA256-MGF1SHA1"

    /**
     * AndroidKeyStore alias of the install RSA key pair; once the pair exists, every later call
     * reuses it.
     */
    private const val INSTALL_KEYSTORE_ALIAS = "zeroping_install_rsa_oaep_v2"

    /**
     * Holds the object's monitor, so concurrent callers cannot create two ids or two keys. Any
     * exception from the preferences or the keystore is swallowed and yields an InstallKey whose
     * three fields are empty strings.
     */
    @Synchronized
    fun getInstallCredentials(context: Context): InstallKey {
        return runCatching {
            // Preferences are opened through the application context, whatever context the caller
            // passes.
            val appContext = context.applicationContext
            val installKeyId = getOrCreateInstallKeyId(appContext)
            val publicKey = getOrCreateInstallPublicKey()
            InstallKey(
                installKeyId,
                RSA_OAEP_SHA256_MGF1SHA1,
                Objects.requireNonNull(
                    Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)
                )
            )
        }.getOrElse {
            InstallKey("", "", "")
        }
    }

    /**
     * Returns the stored id, or creates one on first use: 16 random bytes written as 32 lowercase
     * hex digits after 'ik_', 35 characters in all. This method takes no lock itself; the lock in
     * getInstallCredentials serialises creation.
     */
    fun getOrCreateInstallKeyId(context: Context): String {
        val prefs = context.getSharedPreferences(INSTALL_KEY_PREFS_NAME, Context.MODE_PRIVATE)
        val existingId = prefs.getString(INSTALL_KEY_ID, "") ?: ""
        if (existingId.isNotBlank()) return existingId

        val randomBytes = ByteArray(16)
        SecureRandom().nextBytes(randomBytes)
        // %02x formats a Byte as unsigned with two digits, so 10 gives '0a' and -1 gives 'ff', and
        // the length stays fixed.
        val createdId = "ik_" + randomBytes.joinToString("") { byte ->
            "%02x".format(byte)
        }
        prefs.edit().putString(INSTALL_KEY_ID, createdId).apply()
        return createdId
    }

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, CertificateException::class)
    fun getOrCreateInstallPublicKey(): PublicKey {
        // load(null) must run before the keystore is used; AndroidKeyStore takes no input stream.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // A certificate under the alias means the pair already exists, so its public key is
        // returned and no new pair is made.
        val existing = keyStore.getCertificate(INSTALL_KEYSTORE_ALIAS)?.publicKey
        if (existing != null) return existing

        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        // 2048-bit RSA for decryption only, with OAEP padding and SHA-1, SHA-256 or SHA-512
        // digests; randomized encryption is required, which OAEP provides.
        generator.initialize(
            KeyGenParameterSpec.Builder(
                INSTALL_KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_DECRYPT
            )
                .setKeySize(2048)
                .setDigests(
                    KeyProperties.DIGEST_SHA1,
                    KeyProperties.DIGEST_SHA256,
                    KeyProperties.DIGEST_SHA512
                )
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        // generateKeyPair stores the pair under the alias, so the next call finds it at the
        // certificate lookup above.
        return generator.generateKeyPair().public
    }

    /**
     * Trims, lower-cases and adds 'node_' when it is missing: ' Node_AB ' gives 'node_ab', and
     * 'ab' gives 'node_ab'.
     */
    private fun normalizeSelectionId(value: String): String {
        val trimmed = value.trim().lowercase()
        return trimmed.takeIf { it.startsWith("node_") } ?: "node_${trimmed}"
    }
}
