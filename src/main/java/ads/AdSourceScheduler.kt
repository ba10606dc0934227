/*
 * Serves ads for an action from weighted groups of sources. It prefers cached ads and otherwise
 * starts a new load or joins one already running. requestAd scans the groups for a usable cached
 * ad and posts it to the caller; on a miss it posts a StateUpdateTask, and tryLoadSources walks
 * the groups, registering AdLoadState entries in loadingAds and pendingQueue. processQueue starts
 * at most two loads through provider adapters, holding loads back behind a per-provider
 * initialization gate. completeLoad finishes each state once: it caches a successful ad (at most
 * eight), logs the result and calls every listener attached to that state. completeLoad reposts
 * itself to the main looper when called from another thread.
 */
package ads

import ads2.AdSdkAdapter
import ads2.InterstitialAdApi
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.ads.AdActionConfig
import app.ads.AdLoadIdentity
import app.ads.AdLoadState
import app.ads.CachedAd
import app.ads.LoadFailure
import app.ads.LoadResult
import app.ads.LoadSuccess
import app.ads.SchedulerCallback
import app.ads.SelectionCompletion
import app.ads.SourceSelectionFunction
import app.ads.StateUpdateTask
import app.ads.TimeoutTask
import app.dispatch3.CallbackFunction
import app.dispatch3.ContinuationAdapter
import app.dispatch3.HolderRemovalAction
import app.dispatch3.ResultMapper
import app.dispatch3.TaskRunnable
import java.util.ArrayDeque
import kotlin.jvm.internal.Ref
import kotlin.random.Random

class AdSourceScheduler(
    val context: Context,
    providers: List<AdSdkAdapter>,
    val eventReporter: ContinuationAdapter,
) {
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Adapters are keyed by name; if two adapters share a name, the later one in the list replaces
     * the earlier.
     */
    val providers = providers.associateBy { it.name }
    /**
     * Keyed by slot buildKey; insertion order serves as age, so eviction in completeLoad removes
     * the first keys.
     */
    val cachedAds = LinkedHashMap<String, CachedAd>()
    /**
     * One in-flight load per slot key; tryLoadSources joins an existing entry instead of starting
     * a second load for the same slot.
     */
    val loadingAds = LinkedHashMap<String, AdLoadState>()
    /**
     * States waiting for a free load slot, drained first-in first-out by processQueue, which drops
     * states already finished.
     */
    val pendingQueue = ArrayDeque<AdLoadState>()
    /**
     * elapsedRealtime of the last load start per slot key, trimmed to 256 entries, used to enforce
     * slot.loadIntervalSeconds.
     */
    val lastLoadTimes = LinkedHashMap<String, Long>()
    /**
     * One DisplayCounters per adapter name, so concurrent loads on a provider share a single
     * loadAd initialization call.
     */
    val providerGates = LinkedHashMap<String, DisplayCounters>()
    /**
     * Counts states processQueue started (isFinished set) that completeLoad has not yet finished.
     */
    var activeLoads = 0
    /**
     * Single id source for listener ids in attachListener and gate waiter ids in processQueue.
     */
    var requestCounter = 0L
    /**
     * True only during destroy, so processQueue starts no load while loading states are cancelled.
     */
    var releasing = false

    var host: ShowListener? = null

    /**
     * Draws r uniformly from 0 until the weight total and subtracts weights in list order until r
     * goes negative; with weights 3 and 1, r of 0 to 2 picks the first and r of 3 the second. The
     * list must not be empty.
     */
    fun pickWeighted(list: ArrayList<AdSourceConfig>): AdSourceConfig {
        val total = list.sumOf { it.weight.toLong() }
        // Without any weight every source is equally likely.
        if (total == 0L) return list.random()
        var r = Random.nextLong(total)
        for (s in list) {
            r -= s.weight
            if (r < 0L) return s
        }
        return list.last()
    }

    /**
     * Returns a handle at once; the result always reaches onAdReady later through the main
     * handler, either a cached ad or the outcome of the load path. Cancelling the handle runs its
     * collected cancel actions.
     */
    fun requestAd(
        config: AdActionConfig,
        configuration: AdConfiguration,
        isColdStart: Boolean,
        forPreload: Boolean,
        checkSourceSelection: (AdSourceConfig, Boolean) -> String?,
        trace: AdTrace = AdTrace(config.action, configuration, isColdStart, if (forPreload) "preload" else "on_demand"),
        cancelSource: NodeIndex? = null,
        onAdReady: (LoadResult) -> Any?,
    ): AdRequestHandle {
        val handler = mainHandler
        val cache = cachedAds
        val request = AdRequestHandle()
        val cancelActions = request.cancelActions
        val firstGroup = config.groups.firstOrNull()
        val firstSource = firstGroup?.firstOrNull()
        // The timeout comes from the first source's slot type policy, e.g. a preload with
        // preloadTimeoutSeconds 15 gives timeoutMs 15000 and deadline start plus 15000; with no
        // first source it is 20 seconds.
        val timeoutSeconds: Long =
            if (firstGroup != null && firstSource != null) {
                val policy = configuration.getTypePolicy(firstSource.slot.type)
                if (forPreload) policy.preloadTimeoutSeconds else policy.loadTimeoutSeconds
            } else {
                20L
            }
        val start = SystemClock.elapsedRealtime()
        val timeoutMs = timeoutSeconds * 1000
        val deadline = start + timeoutMs
        val lastSource = Ref.ObjectRef<AdSourceConfig?>()
        val failedRequest = Ref.BooleanRef()
        val attempts = Ref.IntRef()
        val loadedConfigs = LinkedHashMap<String, LoadedConfig>()
        // Results already known to the earlier attempt are copied so tryLoadSources can reuse
        // them, and cancelling this request also cancels that source.
        if (cancelSource != null) {
            loadedConfigs.putAll(cancelSource.loadedConfigs)
            cancelActions.add(cancelSource::cancel)
        }
        val timeout = TimeoutTask(attempts, lastSource, failedRequest, checkSourceSelection, this, trace, request, onAdReady)
        // The removal is registered as a cancel action so a delivered or cancelled request never
        // fires the timeout afterwards.
        handler.postDelayed(timeout, timeoutMs)
        cancelActions.add { handler.removeCallbacks(timeout) }
        val now = SystemClock.elapsedRealtime()
        // Cached ads older than 30 minutes are dropped.
        val expired =
            cache.filter { (_, cached) ->
                val age = now - cached.loadedElapsed
                // A negative age, a load time after now, also counts as expired.
                age < 0L || age >= 1_800_000L
            }
        // filter built a separate map, so removing from cache while iterating its keys is allowed.
        for (key in expired.keys) {
            val removed = cache.remove(key)
            if (removed != null) {
                try {
                    removed.ad.destroy()
                } catch (_: Throwable) {
                }
            }
        }
        // Groups are tried in order, and only sources with a cached ad count here; the first group
        // with one wins, otherwise loading starts.
        for (group in config.groups) {
            val list =
                group.filter {
                    // A preload considers only sources where both the action and the slot are
                    // marked for preload.
                    if (forPreload && (!config.preload || !it.slot.preload)) return@filter false
                    val skipReason = checkSelection(checkSourceSelection, trace, it, forPreload)
                    skipReason == null && cache[it.slot.buildKey()] != null
                }
            if (list.isEmpty()) continue
            val chosen = pickWeighted(ArrayList(list))
            val cached = cache.getValue(chosen.slot.buildKey())
            logSourceSelected(trace, chosen, "cache_hit", cached.load)
            // An on-demand request takes the ad out of the cache so it is not served twice; a
            // preload leaves it cached.
            if (!forPreload) cache.remove(chosen.slot.buildKey())
            val oneShot = Ref.BooleanRef()
            // For a preload the flag starts true, so the cancel action never destroys an ad that
            // is still in the cache.
            oneShot.element = forPreload
            // Cancelled before delivery, an ad taken out of the cache is destroyed (as the app/ads
            // twin's TaskAction kind 0 does); failures in destroy are ignored.
            if (!forPreload) {
                cancelActions.add {
                    if (!oneShot.element) {
                        try {
                            cached.ad.destroy()
                        } catch (_: Throwable) {
                        }
                    }
                }
            }
            // Delivery is posted, so onAdReady never runs before requestAd has returned.
            handler.post {
                if (!request.cancelled) {
                    // Set before request.cancel so the cancel action registered above skips
                    // destroying the ad being handed over.
                    oneShot.element = true
                    request.cancel()
                    onAdReady(LoadSuccess(chosen, cached.ad, cached.load))
                }
            }
            return request
        }
        val preload =
            StateUpdateTask(
                request,
                config,
                deadline,
                lastSource,
                failedRequest,
                attempts,
                loadedConfigs,
                this,
                trace,
                forPreload,
                onAdReady,
                checkSourceSelection,
            )
        // No cached ad was usable, so the load path is posted with all the shared refs and the
        // computed deadline.
        handler.post(preload)
        return request
    }

    /**
     * Handles group index: each usable source in the group starts or joins a load, and a
     * SelectionCompletion per source collects the outcomes. Running out of groups or passing the
     * deadline ends the request with a LoadFailure.
     */
    fun tryLoadSources(
        request: AdRequestHandle,
        config: AdActionConfig,
        deadline: Long,
        lastSource: Ref.ObjectRef<AdSourceConfig?>,
        failedRequest: Ref.BooleanRef,
        attempts: Ref.IntRef,
        loadedConfigs: LinkedHashMap<String, LoadedConfig>,
        trace: AdTrace,
        forPreload: Boolean,
        onAdReady: (LoadResult) -> Any?,
        checkSourceSelection: (AdSourceConfig, Boolean) -> String?,
        index: Int,
    ) {
        if (request.cancelled) return
        // With three groups, index 3 ends the request; outcome carries the last tried source and
        // the failure flag.
        if (index >= config.groups.size || SystemClock.elapsedRealtime() >= deadline) {
            val outcome =
                LoadFailure(
                    "no_ad_available",
                    lastSource.element,
                    failedRequest.element,
                )
            if (request.cancelled) return
            request.cancel()
            onAdReady.invoke(outcome)
            return
        }
        val candidates: ArrayList<AdSourceConfig> = ArrayList()
        for (source in config.groups[index]) {
            val skipReason = checkSelection(checkSourceSelection, trace, source, true)
            if (skipReason != null) continue
            if (forPreload && (!config.preload || !source.slot.preload)) continue
            candidates.add(source)
        }
        // A group with no usable source moves straight to the next group; recursion depth is
        // bounded by the group count.
        if (candidates.isEmpty()) {
            tryLoadSources(
                request,
                config,
                deadline,
                lastSource,
                failedRequest,
                attempts,
                loadedConfigs,
                trace,
                forPreload,
                onAdReady,
                checkSourceSelection,
                index + 1,
            )
            return
        }
        // Number of candidates of this group still outstanding, shared by all their
        // SelectionCompletion callbacks together with results.
        val remaining = Ref.IntRef()
        remaining.element = candidates.size
        val results = ArrayList<AdSourceConfig>()
        for (sourceConfig in candidates) {
            // After the loop, lastSource holds the group's last candidate, and attempts counts
            // every candidate across all groups.
            lastSource.element = sourceConfig
            attempts.element++
            val callback =
                SelectionCompletion(
                    request,
                    attempts,
                    results,
                    sourceConfig,
                    failedRequest,
                    remaining,
                    this,
                    forPreload,
                    index,
                    checkSourceSelection,
                    trace,
                    onAdReady,
                    config,
                    deadline,
                    lastSource,
                    loadedConfigs,
                )
            // A result already known from cancelSource is replayed at once from meta; if it is
            // still pending, the callback is stored in body for later.
            val loaded = loadedConfigs[sourceConfig.slot.buildKey()]
            if (loaded != null) {
                val meta = loaded.meta
                if (meta != null) {
                    callback.invoke(meta.first, meta.second)
                } else {
                    loaded.body = callback
                }
                continue
            }
            val selection = SourceSelectionFunction(checkSourceSelection, this, trace, 1)
            val mode = if (forPreload) "preload" else "on_demand"
            val recordSelection = RecordSelectionRef(this, trace)
            val loading = loadingAds
            val slot = sourceConfig.slot
            val key = slot.buildKey()
            val cached = cachedAds[key]
            // Each branch starts its work now and yields an action. If the request is cancelled,
            // the action runs at once; otherwise it goes into its cancel actions.
            val action: () -> Any? =
                if (cached != null) {
                    recordSelection.invoke(sourceConfig, "cache_hit", cached.load)
                    mainHandler.post(ConfigRunnable(callback, 0))
                    ({})
                } else {
                    val now = SystemClock.elapsedRealtime()
                    val lastTime = lastLoadTimes[key]
                    val existing = loading[key]
                    // An existing load is always joined and a slot never loaded is never
                    // throttled; otherwise, with loadIntervalSeconds 30 and a start 12 s ago,
                    // 12000 < 30000 skips.
                    val skip =
                        when {
                            existing != null -> false
                            lastTime == null -> false
                            else -> now - lastTime < 1000 * slot.loadIntervalSeconds
                        }
                    if (skip) {
                        logSourceSkipped(trace, sourceConfig, "load_interval", "load")
                        mainHandler.post(ConfigRunnable(callback, 1))
                        ({})
                    } else {
                        val state: AdLoadState
                        if (existing == null) {
                            // The earlier of the request deadline and the slot timeout, e.g.
                            // deadline now+20000 and loadTimeoutSeconds 10 give now+10000.
                            val stateDeadline = minOf(deadline, slot.loadTimeoutSeconds * 1000 + now)
                            state =
                                AdLoadState(
                                    sourceConfig,
                                    stateDeadline,
                                    selection,
                                    trace,
                                    mode,
                                )
                            loading[key] = state
                            pendingQueue.add(state)
                            val adLoadRunnable = TaskRunnable(this, 28, state)
                            state.adLoader = adLoadRunnable
                            val ms = maxOf(0L, stateDeadline - now)
                            // Posted for the time left until stateDeadline; completeLoad removes
                            // it through adLoader.
                            mainHandler.postDelayed(adLoadRunnable, ms)
                        } else {
                            state = existing
                        }
                        // The returned ConfigMergeTask becomes this source's cancel action.
                        val attached = attachListener(state, request, callback)
                        val str =
                            when (existing) {
                                null -> "new_load"
                                else -> "reuse_loading"
                            }
                        recordSelection.invoke(sourceConfig, str, state.loadIdentity)
                        // A new state may start immediately if fewer than two loads are active.
                        processQueue()
                        attached
                    }
                }
            if (request.cancelled) {
                action.invoke()
            } else {
                request.cancelActions.add(action)
            }
        }
    }

    /**
     * Returns the caller's skip reason, logging a skip once per slot, reason and stage in the
     * trace.
     */
    fun checkSelection(
        checkSourceSelection: (AdSourceConfig, Boolean) -> String?,
        trace: AdTrace,
        source: AdSourceConfig,
        forPreload: Boolean,
    ): String? = checkSourceSelection(source, forPreload)?.also { logSourceSkipped(trace, source, it, "source_selection") }

    /**
     * Gives the listener a new requestCounter id in state.extras. The id is also stored in
     * request.requestIds under the slot key and in the returned ConfigMergeTask. Gate waiters in
     * processQueue draw from the same counter, so ids never collide.
     */
    fun attachListener(
        state: AdLoadState,
        request: AdRequestHandle,
        listener: (Boolean, Boolean) -> Unit,
    ): ConfigMergeTask {
        val key = state.source.slot.buildKey()
        requestCounter++
        state.extras[requestCounter] = listener
        val map = request.requestIds
        val requestState =
            map.getOrPut(key) { linkedSetOf<Long>() }
        requestState.add(requestCounter)
        return ConfigMergeTask(request, key, state, requestCounter, this)
    }

    /**
     * Finishes a state exactly once through compareAndSet on state.cancelled; any later call only
     * destroys the ad it brings.
     */
    fun completeLoad(
        state: AdLoadState,
        ad: InterstitialAdApi?,
        status: String,
    ) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { completeLoad(state, ad, status) }
            return
        }
        val completedFlag = state.cancelled
        val extras = state.extras
        val loadIdentity = state.loadIdentity
        val source = state.source
        val slot = source.slot
        if (!completedFlag.compareAndSet(false, true)) {
            try {
                ad?.destroy()
            } catch (_: Throwable) {
            }
            return
        }
        // Marks the state done so processQueue drops it if it is still queued.
        state.isShown = true
        state.adLoader?.let { mainHandler.removeCallbacks(it) }
        state.onCancel?.invoke()
        // Only loads processQueue actually started count in activeLoads.
        if (state.isFinished) activeLoads--
        loadingAds.remove(slot.buildKey(), state)
        // A non-null skip reason now means the policy changed while loading; the ad is kept only
        // if neither that nor the deadline ended it.
        val policyChanged =
            state.sourceSelector
                .invoke(state.source, true)
                ?.let { true } ?: false
        val stillValid = !policyChanged && SystemClock.elapsedRealtime() < state.deadline
        val adReady = ad != null && stillValid
        if (adReady) {
            val currentCache = cachedAds
            // Replacing a slot destroys the old ad and moves the key to the end of the insertion
            // order.
            currentCache.remove(slot.buildKey())?.let {
                try {
                    it.ad.destroy()
                } catch (_: Throwable) {
                }
            }
            currentCache[slot.buildKey()] =
                CachedAd(ad!!, SystemClock.elapsedRealtime(), loadIdentity)
            // At most eight ads stay cached; the oldest go first.
            while (currentCache.size > 8) {
                val evicted = currentCache.remove(currentCache.keys.first())
                if (evicted != null) {
                    try {
                        evicted.ad.destroy()
                    } catch (_: Throwable) {
                    }
                }
            }
        } else {
            try {
                ad?.destroy()
            } catch (_: Throwable) {
            }
        }
        // E.g. status "loaded" after the deadline gives "expired", fillState "failed" and error
        // code "expired"; policy changes override any status but "cancelled".
        val finalResultState =
            when {
                status == "cancelled" -> "cancelled"
                !policyChanged -> if (status == "loaded" && !adReady) "expired" else status
                else -> "policy_changed"
            }
        val fillState =
            when {
                adReady -> "loaded"
                finalResultState in listOf("cancelled", "policy_changed") -> "cancelled"
                else -> "failed"
            }
        val trace = state.trace
        val baseParams = trace.baseParams(loadIdentity)
        val adErrorCode =
            when {
                adReady -> "none"
                else -> safeCode(finalResultState)
            }
        // isFinished marks a started load; a state never started reports "queue".
        val processStage =
            when {
                state.isLoading -> "loading"
                state.isFinished -> "initialization"
                else -> "queue"
            }
        logEvent(
            trace,
            source,
            "ad_load_result",
            baseParams +
                mapOf(
                    "ad_result" to fillState,
                    "ad_fill_state" to fillState,
                    "ad_error_code" to adErrorCode,
                    "ad_stage" to processStage,
                ),
        )
        // The reporter hears of loads and failures but not of cancellations or policy changes; its
        // exceptions are swallowed.
        val shouldNotifyConfigError =
            !policyChanged &&
                status != "cancelled" &&
                status != "policy_changed"
        if (shouldNotifyConfigError) {
            try {
                eventReporter.invoke(
                    source,
                    when (adReady) {
                        true -> "loaded"
                        else -> "failed"
                    },
                    status,
                )
            } catch (_: Throwable) {
            }
        }
        // Copied and cleared before calling, so listeners that schedule more work do not touch the
        // map being iterated.
        val allCallbacks = extras.values.toList()
        extras.clear()
        // True for real failures, including "expired", and false for cancellation, policy changes
        // and a missing provider.
        val failedWithFallback =
            !adReady &&
                !policyChanged &&
                status !in
                listOf(
                    "cancelled",
                    "policy_changed",
                    "provider_unavailable",
                )
        allCallbacks.forEach { action ->
            action(adReady, failedWithFallback)
        }
        // The finished load frees a slot for the next pending state.
        processQueue()
    }

    /**
     * Destroys every cached ad and completes each loading state as "cancelled", which calls its
     * listeners with adReady false. processQueue starts nothing while releasing is set, then the
     * flag is cleared.
     */
    fun destroy() {
        releasing = true
        val cache = cachedAds
        for (ad in cache.values.toList()) {
            try {
                ad.ad.destroy()
            } catch (_: Throwable) {
            }
        }
        cache.clear()
        for (s in loadingAds.values.toList()) {
            completeLoad(s, null, "cancelled")
        }
        pendingQueue.clear()
        releasing = false
    }

    fun logEvent(
        trace: AdTrace,
        zone: AdSourceConfig,
        event: String,
        withContext: Map<String, String>,
    ) {
        // Silent traces log nothing; failures in the host are swallowed.
        if (trace.isSilent) return
        try {
            val listener = host
            if (listener != null) {
                listener.record(event, zone, withContext, trace)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Starts pending states while fewer than two loads run. A state whose selector now rejects it
     * or whose deadline has passed completes as "policy_changed"; a missing adapter completes as
     * "provider_unavailable".
     */
    fun processQueue() {
        // At most two loads run at the same time.
        while (!releasing && activeLoads < 2) {
            val requestInit = pendingQueue
            if (requestInit.isEmpty()) break
            val state = requestInit.removeFirst()
            if (state.isShown) continue
            val source = state.source
            val slot = source.slot
            if (state.sourceSelector.invoke(source, true) == null && SystemClock.elapsedRealtime() < state.deadline) {
                val provider = providers[slot.sdkName]
                if (provider == null) {
                    completeLoad(state, null, "provider_unavailable")
                    continue
                }
                state.isFinished = true
                activeLoads++
                val key = slot.buildKey()
                // Records the start for the load interval check and trims the oldest keys beyond
                // 256.
                lastLoadTimes[key] = SystemClock.elapsedRealtime()
                while (lastLoadTimes.size > 256) {
                    val firstKey = lastLoadTimes.keys.first()
                    lastLoadTimes.remove(firstKey)
                }
                // The adapter takes the slot's app id (or, without one, accepts only none).
                val appId = slot.appId
                val onLoadResponse = CallbackFunction(14, state, this, provider)
                // A throwing check counts as false, and the load response is then given false at
                // once.
                val isValid = runCatching { provider.isBlank(appId) }.getOrDefault(false)
                val onCancel: () -> Any? =
                    when (isValid) {
                        true -> {
                            val gates = providerGates
                            val gate = gates.getOrPut(provider.name) { DisplayCounters() }
                            // An already active gate lets the load proceed immediately; otherwise
                            // the load waits under a fresh id.
                            if (gate.active) {
                                onLoadResponse.invoke(true)
                                ({})
                            } else {
                                val id = ++requestCounter
                                gate.counts[id] = onLoadResponse
                                // Only the first waiter triggers loadAd; an 8-second timeout and
                                // an exception from loadAd both report false through the same
                                // callback, and gate.lastTime tags this attempt for the timeout.
                                if (!gate.pending) {
                                    gate.pending = true
                                    gate.lastTime++
                                    val timeoutId = gate.lastTime
                                    val timeoutRef = Ref.ObjectRef<Runnable>()
                                    val initCallback = SchedulerCallback(gate, timeoutId, timeoutRef, this, 3)
                                    val timeoutRunnable = Runnable { initCallback(false) }
                                    timeoutRef.element = timeoutRunnable
                                    mainHandler.postDelayed(timeoutRunnable, 8000L)
                                    val result =
                                        runCatching {
                                            provider.loadAd(context, ResultMapper(initCallback))
                                        }
                                    if (result.exceptionOrNull() != null) {
                                        initCallback.invoke(false)
                                    }
                                }
                                // Returned as onCancel so completeLoad can remove this waiter from
                                // the gate.
                                HolderRemovalAction(gate, id, 1)
                            }
                        }
                        else -> {
                            onLoadResponse.invoke(false)
                            ({})
                        }
                    }
                // completeLoad runs this when the state finishes.
                state.onCancel = onCancel
                continue
            }
            // Reached when the selector rejects the source or the deadline has passed.
            completeLoad(state, null, "policy_changed")
        }
    }

    fun logSourceSelected(
        trace: AdTrace,
        zone: AdSourceConfig,
        state: String,
        load: AdLoadIdentity,
    ) {
        // Logs each combination of slot, cache state and load id once per trace.
        val key = "select:${zone.slot.buildKey()}:$state:${load.id}"
        if (!trace.loggedKeys.add(key)) return
        logEvent(
            trace,
            zone,
            "ad_policy_decision",
            trace.baseParams(load) +
                mapOf(
                    "ad_decision" to "source_selected",
                    "ad_cache_state" to state,
                    "ad_stage" to "source_selection",
                    "ad_scope" to "source",
                ),
        )
    }

    fun logSourceSkipped(
        trace: AdTrace,
        zone: AdSourceConfig,
        reason: String,
        stage: String,
    ) {
        // Logs each combination of slot, reason and stage once per trace.
        val key = "skip:${zone.slot.buildKey()}:$reason:$stage"
        if (!trace.loggedKeys.add(key)) return
        logEvent(
            trace,
            zone,
            "ad_policy_skip",
            trace.baseParams(null) +
                mapOf(
                    "ad_reason" to safeCode(reason),
                    "ad_decision" to "skip",
                    "ad_stage" to stage,
                    "ad_scope" to "source",
                ),
        )
    }

    companion object {
        /** A code of 1 to 64 characters from [a-zA-Z0-9_.-] passes; anything else is "sdk_error". */
        @JvmStatic
        fun safeCode(code: String): String =
            code.takeIf { it.length <= 64 && it.matches(Regex("[a-zA-Z0-9_.-]+")) } ?: "sdk_error"
    }
}
