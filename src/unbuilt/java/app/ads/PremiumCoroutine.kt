/*
 * Loads interstitial ads from several ad SDKs, coordinated through a main-looper Handler. loadAd
 * first tries to serve a cached ad from the priority groups. Otherwise it posts a task that walks
 * the groups tier by tier through loadAtIndex. Each source load goes through loadInterstitial,
 * which joins an in-flight AdLoadState for the same slot key or queues a new one. processQueue
 * starts at most two loads at once and initializes a provider when its waiters need it. finishLoad
 * settles each load once, caches a successful ad (at most eight are kept), logs the outcome and
 * passes it to every callback registered through addCallback.
 */
package app.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import ads.adapters.AdManager
import ads.adapters.InterstitialAdapter
import ads.loader.ActionHandler
import ads.loader.SlotCancellation
import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.v0_2
import delivery.CachedAdDelivery
import errors.ErrorCodes
import io.appmetrica.analytics.impl.np
import java.util.ArrayDeque
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import timeouts.LoadTimeout

class PremiumCoroutine(
    val context: Context,
    sdks: List<AdManager>,
    val resultCallback: (AdSource, String, String) -> Unit
) {
    /**
     * Timeouts, deliveries and finishLoad's thread hop are all posted here, so they run on the
     * main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * SDKs keyed by name; with duplicate names, associateBy keeps the last one.
     */
    val providers = sdks.associateBy { it.name }
    /**
     * Keyed by slot.buildKey(). Insertion order makes the first key the oldest entry, which
     * finishLoad evicts first once the size passes 8.
     */
    val cache = LinkedHashMap<String, CachedAd>()
    /**
     * At most one load runs per slot key; later requests for that key join it through addCallback.
     */
    val loadingRequests = LinkedHashMap<String, AdLoadState>()
    /**
     * FIFO of loads waiting for one of the two active-load places in processQueue.
     */
    val pendingQueue = ArrayDeque<AdLoadState>()
    /**
     * Start time of the latest load per key, used for the load-interval skip. processQueue trims
     * it to 256 entries, oldest first.
     */
    val lastLoadTimes = linkedMapOf<String, Long>()
    
    /**
     * Per-provider initialization state: whether it is ready or in flight, and the callbacks
     * waiting on it.
     */
    val providerStates = linkedMapOf<String, KeyedWaiters>()
    /**
     * Counts started loads that have not finished. processQueue caps it at 2, and finishLoad
     * decrements it only for loads marked started.
     */
    var activeLoads = 0
    /**
     * True only inside release, so the processQueue calls made by finishLoad start nothing new
     * while loads are being cancelled.
     */
    var releasing = false
    /**
     * Shared by addCallback request ids and provider waiter ids. It is pre-incremented, so the
     * first id is 1.
     */
    var nextRequestId = 0L
    var eventSink: CallbackBridge? = null

    fun loadAd(
        actionConfig: AdActionConfig,
        config: AdConfig2,
        trackerFlag: Boolean,
        isPreload: Boolean,
        policy: (AdSource, Boolean) -> String?,
        tracker: v0_2 = v0_2(actionConfig.surfaceId, config, trackerFlag, if (isPreload) "preload" else "on_demand"),
        parentRequest: PoolSnapshot? = null,
        onResult: (Any) -> Unit
    ): nf {
        val handle = nf(9)
        val callbacks = handle.d as ArrayList<Any>
        val firstSlot = actionConfig.groups.firstOrNull()?.firstOrNull()
        // The timeout comes from the first slot of the first group and is used for both the
        // deadline and the fatal timer. For example, preloadSeconds = 15 gives a deadline 15000 ms
        // from now. With no groups it defaults to 20 s.
        val timeoutSeconds = if (firstSlot != null) {
            config.policyFor(firstSlot.slot.type).run { if (isPreload) preloadSeconds else onDemandSeconds }
        } else {
            20L
        }
        val deadline = SystemClock.elapsedRealtime() + timeoutSeconds * 1000L
        val failedSource = Ref.ObjectRef<AdSource>()
        val configInterrupted = Ref.BooleanRef()
        val attempts = Ref.IntRef()
        val requests = linkedMapOf<String, PendingEntry>()

        // Loads already known to a parent request are copied in so this request can reuse them,
        // and the parent's cancel joins this handle's callbacks.
        parentRequest?.let { token ->
            requests.putAll(token.nodesById)
            callbacks.add(token::cancel)
        }
        
        val fatalTimeout = TimeoutTask(
            attempts,
            failedSource,
            configInterrupted,
            policy,
            this,
            tracker,
            handle,
            onResult
        )
        handler.postDelayed(fatalTimeout, timeoutSeconds * 1000L)
        // Registering removal keeps the fatal timeout from firing after the handle's callbacks
        // have run.
        callbacks.add({ handler.removeCallbacks(fatalTimeout) })

        // Clean expired cache
        val now = SystemClock.elapsedRealtime()
        // Drops entries whose age falls outside 0 to just under 30 minutes, destroying each ad and
        // ignoring any error from destroy.
        cache.filterValues { now - it.loadedElapsed !in 0L until 30 * 60 * 1000L }.keys.forEach {
            cache.remove(it)?.runCatching { ad.destroy() }
        }

        // Cache pass: the first group, in order, with any eligible cached source wins, and the
        // method returns without starting a load.
        for (priorityGroup in actionConfig.groups) {
            val eligible = priorityGroup.filterTo(ArrayList<AdSource>()) { source ->
                if (isPreload && (!actionConfig.preload || !source.slot.preload)) return@filterTo false
                // A source is eligible only when the policy gives no skip reason (allowExpired is
                // isPreload here) and an entry exists under its key.
                selectSource(policy, this, tracker, source, isPreload) == null && cache[source.slot.buildKey()] != null
            }
            if (eligible.isEmpty()) continue
            
            val selected = weightedPick(eligible)
            val cached = cache.getValue(selected.slot.buildKey())
            logSourceSelected(tracker, selected, "cache_hit", cached.load)
            // An on-demand request takes the ad out of the cache; a preload leaves it there.
            if (!isPreload) cache.remove(selected.slot.buildKey())
            val cachePending = Ref.BooleanRef()
            // The flag starts true for a preload. For on-demand, a ReleaseTask holding the flag
            // and the cached ad is added to the handle's callbacks.
            cachePending.element = isPreload
            if (!isPreload) callbacks.add(ReleaseTask(0, cachePending, this, cached))
            handler.post(CachedAdDelivery(handle, cachePending, selected, cached, onResult, 1))
            return handle
        }

        // With no cache hit, the tier walk is posted, so it runs only after this method has
        // returned the handle.
        val executeTier = StateUpdateTask(handle, actionConfig, deadline, failedSource, configInterrupted, attempts, requests, this, tracker, isPreload, onResult, policy)
        handler.post(executeTier)

        return handle
    }

    // Serves the source from cache, skips it within its load interval, or joins/creates a queued load.
    private fun loadInterstitial(
        source: AdSource,
        mode: String,
        tracker: v0_2,
        policyCheck: PolicyCheck,
        completion: SelectionCompletion,
        logger: SelectionLogger,
        load: nf,
        deadline: Long
    ): () -> Unit {
        val slot = source.slot
        val key = slot.buildKey()
        val cached = cache[key]
        if (cached != null) {
            logger(source, "cache_hit", cached.load)
            handler.post(CompletionRunnable(completion, 0))
            return {}
        }

        val now = SystemClock.elapsedRealtime()
        val previousLoad = lastLoadTimes[key]
        val existing = loadingRequests[key]
        // The interval applies only when no load for the key is in flight. For example, with
        // loadIntervalSeconds = 10 and the last start 4 s ago, 4000 < 10000, so the source is
        // skipped with completion code 1.
        if (existing == null && previousLoad != null && now - previousLoad < 1000 * slot.loadIntervalSeconds) {
            logSkip(tracker, source, "load_interval", "load")
            handler.post(CompletionRunnable(completion, 1))
            return {}
        }

        val loadState: AdLoadState
        if (existing == null) {
            // The load gets the earlier of the request deadline and the slot's own timeout. For
            // example, a deadline of now+20000 with loadTimeoutSeconds = 5 gives now+5000.
            val limit = minOf(deadline, slot.loadTimeoutSeconds * 1000 + now)
            loadState = AdLoadState(source, limit, policyCheck, tracker, mode)
            loadingRequests[key] = loadState
            pendingQueue.add(loadState)
            // The guard is stored on the state so finishLoad can remove it; it is posted with a
            // delay of at least zero.
            val guard = LoadTimeout(this, 16, loadState)
            loadState.timeoutGuard = guard
            handler.postDelayed(guard, maxOf(0L, limit - now))
        } else {
            loadState = existing
        }
        val cancel = addCallback(loadState, load, completion)
        logger(source, if (existing == null) "new_load" else "reuse_loading", loadState.identity)
        // The new or joined load may start right away if fewer than two loads are active.
        processQueue()
        return cancel
    }

    /**
     * Registers the callback under a fresh id in the load's pendingSources and under the slot key
     * in load.e. The returned ConfigMergeTask holds both, so the registration can be undone later.
     */
    fun addCallback(loadState: AdLoadState, load: nf, onResult: (Boolean, Boolean) -> Unit): ConfigMergeTask {
        val loadKey = loadState.source.slot.buildKey()
        val requestId = ++nextRequestId
        loadState.pendingSources[requestId] = onResult
        (load.e as LinkedHashMap<String, MutableSet<Long>>).getOrPut(loadKey) { linkedSetOf() }.add(requestId)
        return ConfigMergeTask(load, loadKey, loadState, requestId, this)
    }

    fun processQueue() {
        while (!releasing && activeLoads < 2 && pendingQueue.isNotEmpty()) {
            val loadState = pendingQueue.removeFirst()
            // States already settled while queued, for example by their timeout guard, are dropped
            // without being started.
            if (loadState.finished) continue
            
            // Policy and deadline are checked again just before starting, since the load may have
            // waited in the queue.
            if (loadState.callback(loadState.source, true) != null || SystemClock.elapsedRealtime() >= loadState.deadline) {
                finishLoad(loadState, null, "policy_changed")
                continue
            }
            
            val provider = providers[loadState.source.slot.sdkName]
            if (provider == null) {
                finishLoad(loadState, null, "provider_unavailable")
                continue
            }
            loadState.started = true
            activeLoads++
            val current = SystemClock.elapsedRealtime()
            val loadKey2 = loadState.source.slot.buildKey()
            // The interval is measured from when a load starts, not from when it completes.
            lastLoadTimes[loadKey2] = current
            while (lastLoadTimes.size > 256) lastLoadTimes.remove(lastLoadTimes.keys.first())
            val appId = loadState.source.slot.appId
            val cb = ActionHandler(11, loadState, this, provider)
            val cancel: () -> Unit
            // If isEmptyId returns false, or throws, the ActionHandler runs at once with false and
            // no initialization takes place.
            if (!runCatching { provider.isEmptyId(appId) }.getOrElse { false }) {
                cb(false)
                cancel = {}
            } else {
                val state = providerStates.getOrPut(provider.name) { KeyedWaiters() }
                if (state.ready) {
                    cb(true)
                    cancel = {}
                } else {
                    val waiter = ++nextRequestId
                    state.waiters[waiter] = cb
                    // Only one initialization per provider runs at a time; it gives up after 8 seconds.
                    if (!state.inFlight) {
                        state.inFlight = true
                        // Each initialization attempt gets a new counter value, which is passed to
                        // its SchedulerCallback along with the 8 s timeout runnable.
                        val token = ++state.counter
                        val timeoutRef = Ref.ObjectRef<np>()
                        val onInitialized = SchedulerCallback(state, token, timeoutRef, this, 3)
                        timeoutRef.element = np(7, onInitialized)
                        handler.postDelayed(timeoutRef.element, 8_000)
                        // An exception thrown synchronously by initialize is reported to
                        // onInitialized as false.
                        runCatching { provider.initialize(context) { onInitialized(it) } }.onFailure { onInitialized(false) }
                    }
                    cancel = SlotCancellation(state, waiter, 1)
                }
            }
            // Kept on the state so finishLoad can invoke it when the load settles.
            loadState.cancel = cancel
        }
    }

    fun finishLoad(
        loadState: AdLoadState,
        created: InterstitialAdapter?,
        result: String
    ) {
        // Calls from other threads are re-posted, so the shared maps and counters are updated on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { finishLoad(loadState, created, result) }
            return
        }
        var reason = result
        val pendingCallbacks = loadState.pendingSources
        val identity = loadState.identity
        val source = loadState.source
        val slot = source.slot
        
        // Only the first call settles the load. An ad delivered after a timeout or cancellation is
        // destroyed and otherwise ignored.
        if (!loadState.completed.compareAndSet(false, true)) {
            created?.runCatching { destroy() }
            return
        }
        loadState.finished = true
        loadState.timeoutGuard?.let { handler.removeCallbacks(it) }
        loadState.cancel?.invoke()
        if (loadState.started) activeLoads--
        
        loadingRequests.remove(slot.buildKey(), loadState)
        
        // Policy is checked again at completion; a non-null reason blocks caching the ad.
        val blocked = loadState.callback(source, true)
        // Success needs a created ad, no blocking policy and a time before the load's deadline.
        val ok = created != null && blocked == null && SystemClock.elapsedRealtime() < loadState.deadline
        
        if (ok) {
            val key = slot.buildKey()
            // Replaces any older ad under the same key, destroying it first.
            cache.remove(key)?.runCatching { ad.destroy() }
            cache[slot.buildKey()] = CachedAd(created!!, SystemClock.elapsedRealtime(), identity)
            while (cache.size > 8) {
                cache.remove(cache.keys.first())?.runCatching { ad.destroy() }
            }
        } else {
            created?.runCatching { destroy() }
        }
        
        // Maps the raw result to a reason. For example, "loaded" after the deadline becomes
        // "expired", which gives a finalResult of "failed".
        reason = when {
            result == "cancelled" -> "cancelled"
            blocked != null -> "policy_changed"
            result == "loaded" && !ok -> "expired"
            else -> reason
        }
        val finalResult = when {
            ok -> "loaded"
            reason in listOf("cancelled", "policy_changed") -> "cancelled"
            else -> "failed"
        }

        val tracker = loadState.trace
        // The stage reported is "loading" if the destroyed flag is set, "initialization" if the
        // load started, and "queue" otherwise.
        logEvent(
            tracker,
            source,
            "ad_load_result",
            tracker.b(identity) + mapOf(
                "ad_result" to finalResult,
                "ad_fill_state" to finalResult,
                "ad_error_code" to if (ok) "none" else ErrorCodes.of(reason),
                "ad_stage" to if (loadState.destroyed) "loading" else if (loadState.started) "initialization" else "queue"
            )
        )

        // resultCallback is skipped for cancellation and policy outcomes, and any exception it
        // throws is swallowed.
        if (blocked == null && result != "cancelled" && result != "policy_changed") {
            runCatching { resultCallback(source, if (ok) "loaded" else "failed", result) }
        }
        
        // The callbacks are copied and then cleared, so each runs once even if one of them leads
        // back into this load.
        val pending = pendingCallbacks.values.toList()
        pendingCallbacks.clear()
        // abort is true only for a real failure. For example, "provider_unavailable" or a policy
        // block gives ok = false with abort = false.
        val abort = !ok && blocked == null && result !in listOf("cancelled", "policy_changed", "provider_unavailable")
        pending.forEach { it(ok, abort) }
        // Settling a load frees an active place, so the next queued load can start.
        processQueue()
    }

    fun release() {
        releasing = true
        cache.values.toList().forEach { c -> runCatching { c.ad.destroy() } }
        cache.clear()
        // Values are copied first because finishLoad removes each state from loadingRequests while
        // the loop runs.
        loadingRequests.values.toList().forEach { loadState -> finishLoad(loadState, null, "cancelled") }
        pendingQueue.clear()
        releasing = false
    }

    /**
     * The key deduplicates per tracker, so a given source, cache state and load uuid is logged at
     * most once.
     */
    fun logSourceSelected(tracker: v0_2, source: AdSource, cacheState: String, identity: AdLoadIdentity) {
        val key = "select:${source.slot.buildKey()}:$cacheState:${identity.uuid}"
        if ((tracker.h as MutableSet<String>).add(key)) {
            logEvent(
                tracker,
                source,
                "ad_policy_decision",
                tracker.b(identity) + mapOf(
                    "ad_decision" to "source_selected",
                    "ad_cache_state" to cacheState,
                    "ad_stage" to "source_selection",
                    "ad_scope" to "source"
                )
            )
        }
    }

    /**
     * Deduplicated per tracker by source key, reason and stage.
     */
    fun logSkip(tracker: v0_2, source: AdSource, reason: String, stage: String) {
        val key = "skip:${source.slot.buildKey()}:$reason:$stage"
        if ((tracker.h as MutableSet<String>).add(key)) {
            logEvent(
                tracker,
                source,
                "ad_policy_skip",
                tracker.b(null) + mapOf(
                    "ad_reason" to ErrorCodes.of(reason),
                    "ad_decision" to "skip",
                    "ad_stage" to stage,
                    "ad_scope" to "source"
                )
            )
        }
    }

    fun logEvent(tracker: v0_2, source: AdSource, type: String, fields: Map<String, Any?>) {
        // Nothing is reported when tracker.c is set or no sink is attached, and reporting errors
        // are swallowed.
        if (tracker.c) return
        runCatching {
            eventSink?.let {
                it.manager.reportAdEvent(type, tracker.d as String, source, fields, tracker)
            }
        }
    }

    companion object {
        // Picks a source with probability proportional to its weight; uniformly when all weights are zero.
        @JvmStatic
        fun weightedPick(sources: ArrayList<AdSource>): AdSource {
            // For example, weights 1 and 3 give a total of 4. A marker of 2 goes 2−1=1, then
            // 1−3=−2, so the second source is picked.
            val total = sources.sumOf { it.weight.toLong() }
            if (total == 0L) return sources[Random.nextInt(sources.size)]
            var marker = Random.nextLong(total)
            for (source in sources) {
                marker -= source.weight
                if (marker < 0) return source
            }
            return sources.last()
        }

        /**
         * Tries group index in order. Past the last group, or once the deadline has passed, it
         * reports a single LoadFailure carrying the last attempted source. A group with no
         * eligible source falls through to index + 1. Otherwise every eligible source in the group
         * is started together, and outstanding counts the completions still due.
         */
        @JvmStatic
        fun loadAtIndex(
            load: nf,
            actionConfig: AdActionConfig,
            deadline: Long,
            lastBlocked: Ref.ObjectRef<AdSource>,
            preempted: Ref.BooleanRef,
            attempted: Ref.IntRef,
            requestLoads: LinkedHashMap<String, PendingEntry>,
            owner: PremiumCoroutine,
            traceTracker: v0_2,
            isPreload: Boolean,
            onResult: (Any) -> Unit,
            policy: (AdSource, Boolean) -> String?,
            index: Int
        ) {
            if (load.c) return
            if (index >= actionConfig.groups.size || SystemClock.elapsedRealtime() >= deadline) {
                val result = LoadFailure("no_ad_available", lastBlocked.element, preempted.element)
                if (!load.c) {
                    load.c()
                    onResult(result)
                }
                return
            }
            
            // Here the policy is always asked with allowExpired = true, and preload requests also
            // require both preload flags.
            val groupEligible = actionConfig.groups[index].filter { source ->
                (selectSource(policy, owner, traceTracker, source, true)) == null && (!isPreload || (actionConfig.preload && source.slot.preload))
            }
            
            if (groupEligible.isEmpty()) {
                loadAtIndex(load, actionConfig, deadline, lastBlocked, preempted, attempted, requestLoads, owner, traceTracker, isPreload, onResult, policy, index + 1)
                return
            }
            
            val outstanding = Ref.IntRef()
            outstanding.element = groupEligible.size
            val finished = mutableListOf<AdSource>()

            for (source in groupEligible) {
                // Records the most recently attempted source; it is the one reported if the
                // request runs out.
                lastBlocked.element = source
                attempted.element++
                
                val completion = SelectionCompletion(load, attempted, finished, source, preempted, outstanding, owner, isPreload, index, policy, traceTracker, onResult, actionConfig, deadline, lastBlocked, requestLoads)

                // A load already tracked for this request is reused: its stored result completes
                // at once, or the completion is attached to wait for it.
                val existing: PendingEntry? = requestLoads[source.slot.buildKey()]
                if (existing != null) {
                    val entry = existing.entry
                    if (entry != null) {
                        completion(entry.first, entry.second)
                    } else {
                        existing.callback = completion
                    }
                    continue
                }
                val policyCheck = PolicyCheck(policy, owner, traceTracker, 1)
                val logger = SelectionLogger(owner, traceTracker)
                val cancel = owner.loadInterstitial(source, if (isPreload) "preload" else "on_demand", traceTracker, policyCheck, completion, logger, load, deadline)
                // If load.c is already set, the new load is cancelled right away; otherwise its
                // cancel joins the handle's callbacks.
                if (load.c) cancel() else (load.d as ArrayList<Any>).add(cancel)
            }
        }

        /**
         * Returns the policy's skip reason, or null when the source is eligible. A skip is logged
         * once per tracker at stage "source_selection".
         */
        @JvmStatic
        fun selectSource(policy: (AdSource, Boolean) -> String?, owner: PremiumCoroutine, traceTracker: v0_2, source: AdSource, allowExpired: Boolean): String? {
            val reason = policy(source, allowExpired)
            if (reason != null) owner.logSkip(traceTracker, source, reason, "source_selection")
            return reason
        }
    }
}
