/*
 * Coordinates interstitial ads by checking host state, frequency limits and modal availability
 * before loading, and by tracking the one ad on screen. A show session waits in pendingCandidate,
 * where tryLoadCandidate validates it, delays it with a main-handler timer until it may start, and
 * then starts source selection through the cache loader. The ad being displayed lives in
 * activeShow, and onShowFinished and onDismissed record and report the outcome, run the session's
 * onFinished callback and kick off a background preload. Background preloads share pendingLoad,
 * retryTask and lastLoadTimes, and onForegroundChanged resets all of them when a new session
 * begins.
 */
package app.ads

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import ads.loader.ActionHandler
import ads.loader.LoadResultHandler
import ads.loader.ResultCallback
import app.config.ConfigMappingFunction
import app.vpn.ExecutorTask
import app.vpn.VpnBinaryAction
import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.v0_2
import io.appmetrica.analytics.impl.np
import logging.LogText
import policy.SourcePolicy
import java.lang.ref.WeakReference
import java.util.Objects
import kotlin.math.max

class InterstitialAdManager(
    context: Context,
    logCallbacks: List<*>,
    isStaging: Boolean,
    debugEnabled: ResultCallback,
    val eventSink: VpnBinaryAction,
    val onNewSession: NewSessionAction
) {
    /**
     * Set after a non-forced ad closes; while true, evaluateStartBlock rejects sources marked
     * restrictedAfterClose. Cleared when a new session starts.
     */
    var sessionClosed: Boolean = false

    /**
     * The single session waiting to load. validateCandidate rejects any candidate that is not this
     * exact instance, and while it is set startPendingLoad does nothing.
     */
    @Volatile
    var pendingCandidate: ShowSession? = null

    /**
     * The attempt currently on screen; onShowFinished and onDismissed return early for any other
     * attempt, so late callbacks from an older ad have no effect.
     */
    @Volatile
    var activeShow: ShowAttempt? = null

    var startTime: Long = 0
    /**
     * Compared with a candidate's generation and in evaluateStartBlock; a mismatch yields
     * "host_changed".
     */
    var loadGeneration: Long = 0
    var lastRetryTime: Long = 0
    var pendingFlag: Boolean = false
    var pendingAdUnit: String? = null
    var preloadStarted: Boolean = false
    /**
     * The background preload request started by startPendingLoad; while set, no second preload
     * starts, and cancelScheduled cancels it.
     */
    var pendingLoad: nf? = null
    /**
     * Delayed retry posted by scheduleRetry; only one is kept, because each new schedule removes
     * the previous one.
     */
    var retryTask: np? = null

    // Debug output only when requested and the app is debuggable.
    val debugBuild: Boolean =
        isStaging && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * All delayed tasks go through this handler, and removeCallbacks is called on it too, so a
     * task posted elsewhere could not be cancelled here.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val adLoader = AdLoaderHost(context, AdLoaderOptions(debugBuild), debugBuild)

    /**
     * Supplies block reasons, cooldowns and show recording; onForegroundChanged also writes its
     * background and session fields directly.
     */
    val frequencyController = AdFrequencyTracker(context, debugEnabled, FrequencyListener(this, 1))

    /**
     * Shared by candidate loads and background preloads; reset on every new session.
     */
    val tokenHelper = AdCacheLoader(
        Objects.requireNonNull(context.applicationContext),
        logCallbacks,
        ActionHandler(4, this)
    ).also {
        it.listener = CacheListener(this)
    }

    /**
     * Starts with no actions; it is replaced as a whole, and startPendingLoad copies it to a local
     * so one pass uses one config.
     */
    @Volatile
    var adConfig = AdConfig2("disabled", emptyList(), emptyMap(), emptyMap(), "")

    /**
     * Replaced as a whole through copy; validateCandidate takes it into a local so the host checks
     * read one snapshot.
     */
    @Volatile
    var adState = AdHostState(
        false,
        false,
        true,
        ConnectionState.UNKNOWN,
        true,
        false,
        emptyList(),
        "",
        ""
    )

    /**
     * Held weakly so the manager does not keep an activity alive; startPendingLoad returns while
     * it is cleared.
     */
    var activityRef: WeakReference<Any?> = WeakReference(null)

    /**
     * Says whether a modal may open for the given forced flag; canShowModal turns an exception
     * into false.
     */
    var setupMap: (Boolean) -> Boolean = ConfigMappingFunction(6)

    var currentPlacement: String = ""
    var lastPlacement: String = ""
    var lastAction: String = ""
    val manager = ArrayList<Any>()
    /**
     * Per action name, the elapsedRealtime of its last background preload; an action is tried
     * again only 60 000 ms later.
     */
    val lastLoadTimes = LinkedHashMap<String, Long>()

    /**
     * Clears pendingCandidate first so a re-entrant call returns early, then removes the session's
     * timers and cancels its selection, preload and prewarmed jobs. A forced session hands the
     * reason to its result callback; any other logs an ad_policy_skip event with the stage it
     * reached. onFinished is nulled before it runs, so it runs at most once.
     */
    fun cancelSession(reason: String) {
        val session = pendingCandidate ?: return
        pendingCandidate = null
        session.expiryTask?.let { mainHandler.removeCallbacks(it) }
        session.timeoutTask?.let { mainHandler.removeCallbacks(it) }
        session.selectionJob?.let { it.c() }
        session.preloadJob?.let { it.c() }
        session.prewarmed?.let { it.job.c() }
        session.prewarmed = null
        val action = session.action
        if (session.forced) {
            logDebug(action.sources.first().first().spec.provider, "cancelled", reason)
            session.resultCallback?.let {
                try {
                    it.invoke(reason)
                } catch (error: Throwable) {
                }
            }
        } else {
            reportPolicySkip(action.name, reason, session.logParams, session.stage)
        }
        session.onFinished?.let {
            session.onFinished = null
            try {
                it.invoke()
            } catch (error: Throwable) {
            }
        }
    }

    /**
     * Lets callers on any thread cancel; runOnMain runs it inline when already on the main thread.
     */
    fun postCancel(reason: String) {
        runOnMain(CancelSessionTask(this, reason))
    }

    /**
     * Stops the background path: the retry timer and any preload in flight. pendingLoad is cleared
     * before cancelling, so startPendingLoad sees nothing in progress even if cancelling calls
     * back into this manager.
     */
    fun cancelScheduled() {
        retryTask?.let { mainHandler.removeCallbacks(it) }
        retryTask = null
        val load = pendingLoad
        pendingLoad = null
        load?.let { it.c() }
    }

    /**
     * Returns the first reason the candidate may not go on, or null, in this order: identity,
     * generation and host; expiry; config or placement drift; host state; frequency limits; modal
     * availability; and the connection state the action needs. Forced candidates skip the drift
     * and connection-phase checks, but not the host-state, frequency or modal checks.
     */
    fun validateCandidate(candidate: ShowSession): String? {
        val disconnected = ConnectionState.DISCONNECTED
        val connected = ConnectionState.CONNECTED
        if (pendingCandidate !== candidate ||
            candidate.generation != loadGeneration ||
            candidate.hostId != adState.hostId
        ) {
            return "host_changed"
        }
        if (SystemClock.elapsedRealtime() >= candidate.expiresAt) {
            return "candidate_expired"
        }
        // Example: a non-forced "post-connect" candidate for placement "home" fails once
        // currentPlacement becomes "settings". EARLY_ACTIONS skip the currentPlacement test, but
        // not a non-blank activePlacement.
        if (!candidate.forced &&
            (adConfig.revision != candidate.config.revision ||
                    candidate.action.name !in EARLY_ACTIONS && candidate.placement != currentPlacement ||
                    !adState.activePlacement.isBlank() && candidate.placement != adState.activePlacement)
        ) {
            return "session_changed"
        }
        val state = adState
        val blockReason: String? = if (!state.entitlementKnown) {
            "entitlement_unknown"
        } else if (state.premiumActive) {
            "premium_active"
        } else if (state.regionBlocked) {
            "region_blocked"
        } else if (!state.foreground) {
            "background"
        } else {
            val connection = state.connectionState
            // A connection in a transitional phase blocks, and UNKNOWN and FAILED block with their
            // own reasons; any other state passes here.
            if (connection != ConnectionState.CONNECTING &&
                connection != ConnectionState.VERIFYING &&
                connection != ConnectionState.DISCONNECTING
            ) {
                if (connection == ConnectionState.UNKNOWN) {
                    "connection_unknown"
                } else if (connection == ConnectionState.FAILED) {
                    "recent_connect_failed"
                } else {
                    null
                }
            } else {
                "connection_in_progress"
            }
        }
        if (blockReason != null) {
            return blockReason
        }
        // Actions in COOLDOWN_EXEMPT_ACTIONS pass true as the exemption argument.
        val blockReason2 = AdFrequencyTracker.blockReason(
            frequencyController,
            candidate.forced,
            candidate.action.name in COOLDOWN_EXEMPT_ACTIONS, 2
        )
        if (blockReason2 != null) {
            return blockReason2
        }
        if (!canShowModal(candidate.forced)) {
            return "modal_busy"
        }
        // Post-connect needs CONNECTED, disconnect-success and pre-connect need DISCONNECTED, and
        // launch and backstage accept either. A non-forced candidate with any other action name
        // fails here.
        if (!candidate.forced &&
            (if (candidate.action.name in POST_CONNECT_ACTIONS) {
                adState.connectionState != connected
            } else if (candidate.action.name in DISCONNECT_ACTIONS) {
                adState.connectionState != disconnected
            } else {
                candidate.action.name !in EARLY_ACTIONS ||
                        adState.connectionState != disconnected && adState.connectionState != connected
            })
        ) {
            return "connection_changed"
        }
        return null
    }

    /**
     * Runs the candidate checks first, then the source's host-level policy, then the tracker's
     * per-source limits using the slot's policy from the session config.
     */
    fun checkAvailability(task: ShowSession, source: AdSource, isPreload: Boolean): String? {
        val blockReason = validateCandidate(task)
        if (blockReason != null) {
            return blockReason
        }
        val str = SourcePolicy.blockReason(
            adState,
            source, isPreload
        )
        if (str != null) {
            return str
        }
        return AdFrequencyTracker.sourceBlockReason(
            frequencyController,
            task.action,
            source,
            task.config.policyFor(source.spec.slot),
            task.forced,
            isPreload,
            task.action.name in COOLDOWN_EXEMPT_ACTIONS
        )
    }

    /**
     * Returns unless this attempt is the active one, so it runs once per attempt. Forced sessions
     * get the result through their callback. A failure logs ad_show_failed, and counts a failure
     * with the tracker only if the ad never appeared. A normal close logs ad_dismiss.
     */
    fun onDismissed(attempt: ShowAttempt, result: String, failure: Boolean) {
        if (activeShow !== attempt) {
            return
        }
        activeShow = null
        try {
            // Errors from destroy are swallowed so that reporting and onFinished still run.
            attempt.ad.destroy()
        } catch (error: Throwable) {
        }
        val session = attempt.session
        if (session.forced) {
            logDebug(
                attempt.source.spec.provider,
                if (failure) "show_failed" else "dismissed", result
            )
            attempt.session.resultCallback?.let {
                try {
                    it.invoke(result)
                } catch (error: Throwable) {
                }
            }
        } else if (failure) {
            if (!attempt.shown) {
                val source = attempt.source
                AdFrequencyTracker.recordFailure(
                    frequencyController,
                    source,
                    session.config.policyFor(source.spec.slot)
                )
            }
            reportAdEvent(
                event = "ad_show_failed",
                action = attempt.session.action.name,
                source = attempt.source,
                extra = mapOf(
                    "ad_result" to result,
                    "ad_stage" to "show"
                ),
                logParams = attempt.session.logParams,
                attempt = attempt.logContext
            )
        } else {
            reportAdEvent(
                event = "ad_dismiss",
                action = session.action.name,
                source = attempt.source,
                extra = mapOf(
                    "ad_result" to "dismissed",
                    "ad_stage" to "show"
                ),
                logParams = attempt.session.logParams,
                attempt = attempt.logContext
            )
        }
        val finishedSession = attempt.session
        finishedSession.onFinished?.let {
            finishedSession.onFinished = null
            try {
                it.invoke()
            } catch (error: Throwable) {
            }
        }
        // Only non-forced shows mark the close and try a new background preload.
        if (!attempt.session.forced) {
            sessionClosed = true
            startPendingLoad()
        }
    }

    fun logDebug(provider: String, stage: String, reason: String) {
        if (!debugBuild) {
            return
        }
        DebugProviders.ids.contains(provider)
        LogText.normalize(stage)
        LogText.normalize(reason)
    }

    /**
     * Merges the base fields, then the log-parameter fields, then the source's provider and
     * placement, then extra; Kotlin map plus keeps the right-hand value, so later maps win on
     * duplicate keys. config defaults to the log parameters' config when present, otherwise to
     * adConfig. The revision is cut to 16 characters, and an empty version is sent as
     * "unversioned".
     */
    fun reportAdEvent(
        event: String,
        action: String,
        source: AdSource? = null,
        extra: Map<String, String> = emptyMap(),
        logParams: v0_2? = null,
        attempt: AdAttemptInfo? = null,
        config: AdConfig2 = logParams?.e ?: adConfig
    ) {
        // This flag on the log parameters suppresses the event entirely.
        if (logParams != null && logParams.c) {
            return
        }
        val baseParams = mapOf(
            "ad_action" to action,
            "ad_config_revision" to config.revision.take(16),
            "ad_config_version" to config.version.ifEmpty { "unversioned" },
            "first_connect_done" to frequencyController.progress.firstConnectDone.toString(),
            "premium_active" to adState.premiumActive.toString(),
            "ad_format" to "interstitial"
        ) + (if (logParams != null) logParams.b(attempt) else emptyMap())
        val sourceParams = if (source != null) {
            val spec = source.spec
            mapOf(
                "ad_provider" to spec.provider,
                "ad_placement" to spec.placement
            )
        } else {
            emptyMap()
        }
        val params = baseParams + sourceParams
        // Sink errors are swallowed so that reporting cannot break the show flow.
        try {
            eventSink.invoke(event, params + extra)
        } catch (error: Throwable) {
        }
    }

    /**
     * Does nothing once source selection has started; a candidate that fails validation is
     * cancelled with that reason.
     */
    fun tryLoadCandidate() {
        val candidate = pendingCandidate
        if (candidate == null || candidate.selectionJob != null) {
            return
        }
        val validationFailure = validateCandidate(candidate)
        if (validationFailure != null) {
            cancelSession(validationFailure)
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Start time is the later of notBefore and the end of the cooldown, and forced or early
        // actions ignore the cooldown. Example: now is 10 000, the cooldown is 5 000 and notBefore
        // is 12 000, so startAt is 15 000. If expiresAt is 15 000 or less, the session is
        // cancelled as expired.
        val cooldown =
            if (!candidate.forced && candidate.action.name !in COOLDOWN_EXEMPT_ACTIONS) frequencyController.cooldownRemaining() else 0L
        val startAt = max(candidate.notBefore, cooldown + now)
        if (startAt >= candidate.expiresAt) {
            cancelSession("candidate_expired")
            return
        }
        val forced = candidate.forced
        // Too early: a preload may start once for a non-forced session whose cooldown is already
        // over, whose action allows preloading and which has nothing prewarmed. Then any earlier
        // timer is replaced by one firing at startAt.
        if (now < startAt) {
            if (!forced && frequencyController.cooldownRemaining() == 0L && !candidate.preloadStarted) {
                val action = candidate.action
                if (action.preloadEnabled && candidate.prewarmed == null) {
                    candidate.preloadStarted = true
                    val loader = tokenHelper
                    val config = candidate.config
                    val cache = candidate.logParams!!
                    // Same log parameters, tagged as a preload.
                    val preloadParams = v0_2(
                        cache.d, cache.e, cache.c, "preload",
                        cache.g, cache.h
                    )
                    candidate.preloadJob = AdCacheLoader.load(
                        loader,
                        action,
                        config,
                        false,
                        true,
                        ShowAttemptTask(2, candidate, this),
                        preloadParams,
                        null,
                        ShowResultHandler(1, candidate, this), 192
                    )
                }
            }
            candidate.expiryTask?.let { mainHandler.removeCallbacks(it) }
            val timeoutRunnable = TimeoutRunnable(candidate, this)
            candidate.expiryTask = timeoutRunnable
            mainHandler.postDelayed(timeoutRunnable, startAt - now)
            return
        }

        if (forced) {
            logDebug(candidate.action.sources.first().first().spec.provider, "load_start", "none")
        }
        // The policy-skip event uses this stage if the session is cancelled from here on.
        candidate.stage = "source_selection"
        val loader = tokenHelper
        val action = candidate.action
        val config = candidate.config
        val forcedLoad = candidate.forced
        val logParams = candidate.logParams
        val prewarmed = candidate.prewarmed
        candidate.selectionJob = AdCacheLoader.load(
            loader, action, config, forcedLoad, false, ShowAttemptTask(1, candidate, this),
            logParams, prewarmed, ShowResultHandler(0, candidate, this), 64
        )
        // The prewarmed result now belongs to the selection load, so cancelSession no longer
        // cancels its job.
        candidate.prewarmed = null
    }

    /**
     * Starts at most one background preload, and only when nothing is pending or showing. Any
     * retry is cleared first. The method returns without a retry when ads are disabled, no
     * activity is held, the host state blocks or a modal is busy.
     */
    fun startPendingLoad() {
        if (pendingLoad != null || pendingCandidate != null || activeShow != null) {
            return
        }
        retryTask?.let { mainHandler.removeCallbacks(it) }
        retryTask = null
        if (!adConfig.isEnabled() || activityRef.get() == null) {
            return
        }
        val state = adState
        val hostReason: String? = if (!state.entitlementKnown) {
            "entitlement_unknown"
        } else if (state.premiumActive) {
            "premium_active"
        } else if (state.regionBlocked) {
            "region_blocked"
        } else if (!state.foreground) {
            "background"
        } else {
            val connection = state.connectionState
            if (connection != ConnectionState.CONNECTING &&
                connection != ConnectionState.VERIFYING &&
                connection != ConnectionState.DISCONNECTING
            ) {
                if (connection == ConnectionState.UNKNOWN) {
                    "connection_unknown"
                } else if (connection == ConnectionState.FAILED) {
                    "recent_connect_failed"
                } else {
                    null
                }
            } else {
                "connection_in_progress"
            }
        }
        if (hostReason != null || !canShowModal(false)) {
            return
        }
        val tracker = frequencyController
        // Before the first connect, the exemption argument is true.
        val b = AdFrequencyTracker.blockReason(tracker, false, !tracker.progress.firstConnectDone, 2)
        if (b != null) {
            // Reasons in this set end the attempt without a retry; any other block retries after
            // 60 000 ms.
            if (b !in setOf("first_connect_not_done", "frequency_restoring", "frequency_unavailable", "clock_invalid")) {
                scheduleRetry(60000L)
            }
            return
        }
        // During a cooldown, the retry fires when the cooldown ends.
        val m = frequencyController.cooldownRemaining()
        if (m > 0L) {
            scheduleRetry(m)
            return
        }
        if (adState.providers.isEmpty()) {
            return
        }
        val config = adConfig
        val generation = loadGeneration
        val hostId = adState.hostId
        val now = SystemClock.elapsedRealtime()
        // First pool that may preload and has a source that is not blocked.
        val candidate = config.actions.values.firstOrNull { action ->
            action.preloadEnabled &&
                    (frequencyController.progress.firstConnectDone || action.name in COOLDOWN_EXEMPT_ACTIONS) &&
                    now - (lastLoadTimes[action.name] ?: -60000L) >= 60000L &&
                    action.sources.flatten().any { source ->
                        source.spec.preloadable &&
                                evaluateStartBlock(this, config, generation, hostId, action, source, true) == null
                    }
        }
        if (candidate == null) {
            scheduleRetry(60000L)
            return
        }
        // The -60000 default lets an action that never loaded pass whenever now >= 0. Recording
        // before the load starts means a failed load also waits 60 000 ms before the same action
        // is tried again.
        lastLoadTimes[candidate.name] = now
        val jobRef = kotlin.jvm.internal.v_2(0)
        val loader = tokenHelper
        val adLoadShowTask = AdLoadShowTask(candidate, this, config, generation, hostId)
        val request = AdCacheLoader.load(
            loader, candidate, config, false, true, adLoadShowTask, null, null,
            LoadResultHandler(10, this, jobRef, config), 224
        )
        // The holder is filled once load returns and goes to the result handler; pendingLoad
        // blocks further preloads until it is cleared.
        jobRef.c = request
        pendingLoad = request
    }

    /**
     * finishing stops a second run for the same attempt. For a non-forced ad that appeared, the
     * show is recorded with wall-clock time and ShowFinishedTask goes to the tracker, and
     * onDismissed is not called here. In every other case dismissal runs at once.
     */
    fun onShowFinished(attempt: ShowAttempt, result: String, failure: Boolean) {
        if (activeShow !== attempt || attempt.finishing) {
            return
        }
        attempt.finishing = true
        if (attempt.shown && !attempt.session.forced) {
            val frequencyController = frequencyController
            val source = attempt.source
            val task = ShowFinishedTask(
                this, attempt, result, failure
            )
            val showAt = System.currentTimeMillis()
            frequencyController.recordShow(
                task,
                ShowRecord(source, showAt)
            )
            return
        }
        onDismissed(attempt, result, failure)
    }

    fun hasActiveAd(): Boolean = activeShow != null

    /**
     * Runs the block inline on the main looper and posts it otherwise, so callers get synchronous
     * behaviour only on the main thread.
     */
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            val task = ExecutorTask(5, block)
            mainHandler.post(task)
        }
    }

    fun canShowModal(forced: Boolean): Boolean {
        return runCatching { setupMap.invoke(forced) }.getOrDefault(false)
    }

    /**
     * Replaces any pending retry; the delay is at least 1 ms, so 0 becomes 1.
     */
    fun scheduleRetry(delay: Long) {
        retryTask?.let { mainHandler.removeCallbacks(it) }
        val b = np(6, this)
        retryTask = b
        mainHandler.postDelayed(b, max(1L, delay))
    }

    /**
     * Policy-skip events carry no source, so they have no provider or placement fields.
     */
    fun reportPolicySkip(
        action: String,
        reason: String,
        logParams: v0_2?,
        stage: String
    ) {
        reportAdEvent(
            event = "ad_policy_skip",
            action = action,
            extra = mapOf(
                "ad_reason" to reason,
                "ad_decision" to "skip",
                "ad_stage" to stage,
                "ad_scope" to "attempt"
            ),
            logParams = logParams
        )
    }

    /**
     * Going to the background sets the start time and pins the session if a media transition was
     * involved. Coming back, an unpinned session that stayed away 1 800 000 ms or more starts
     * anew. Example: backgrounded at 100 000 and foregrounded at 1 900 000 gives exactly 1 800
     * 000, so a new session starts.
     */
    fun onForegroundChanged(foreground: Boolean, mediaTransition: Boolean) {
        val tracker = frequencyController
        val now = SystemClock.elapsedRealtime()
        val backgroundSince = tracker.backgroundSince
        var newSession = true
        if (!foreground) {
            // Only the first background signal sets the time, so repeated calls do not push the
            // start later.
            if (backgroundSince == null) {
                tracker.backgroundSince = now
            }
            tracker.sessionPinned = tracker.sessionPinned || mediaTransition
            newSession = false
        } else {
            // A new session starts after 30 minutes in the background.
            if (backgroundSince != null && now - backgroundSince >= 1800000L && !tracker.sessionPinned) {
                tracker.sessionShowCount = 0
                tracker.sessionStartedAt = now
            } else {
                newSession = false
            }
            tracker.backgroundSince = null
            tracker.sessionPinned = false
        }
        if (!newSession) {
            return
        }
        // A new session drops the pending show, stops preloads, resets the loader and load times,
        // clears sessionClosed and the provider list, and then notifies onNewSession.
        cancelSession("new_session")
        cancelScheduled()
        tokenHelper.reset()
        lastLoadTimes.clear()
        sessionClosed = false
        adState = adState.copy(providers = emptyList())
        try {
            onNewSession.invoke()
        } catch (error: Throwable) {
        }
    }

    companion object {
        @JvmField
        val POST_CONNECT_ACTIONS: Set<String> = setOf("post-connect")

        @JvmField
        val DISCONNECT_ACTIONS: Set<String> = setOf("disconnect-success", "pre-connect")

        @JvmField
        val EARLY_ACTIONS: Set<String> = setOf("launch", "backstage", "pre-connect")

        /**
         * The same set object as EARLY_ACTIONS.
         */
        @JvmField
        val COOLDOWN_EXEMPT_ACTIONS: Set<String> = EARLY_ACTIONS

        /**
         * Holds five names, because pre-connect appears in two parts and is kept once.
         */
        @JvmField
        val ALL_ACTIONS: Set<String> =
            POST_CONNECT_ACTIONS + DISCONNECT_ACTIONS + setOf("launch", "backstage")

        /**
         * Checks one source for a background preload against the snapshot taken in
         * startPendingLoad. The config revision, generation and host must still match, and nothing
         * may be pending or shown. The post-close restriction applies next, and any remaining
         * cooldown is reported as "startup_silent". Host policy and the tracker's source limits
         * come last, and the tracker is told the load is not forced.
         */
        @JvmStatic
        fun evaluateStartBlock(
            manager: InterstitialAdManager,
            config: AdConfig2,
            generation: Long,
            hostId: String,
            action: AdActionConfig,
            source: AdSource,
            isPreload: Boolean
        ): String? {
            if (manager.adConfig.revision != config.revision ||
                manager.loadGeneration != generation ||
                manager.adState.hostId != hostId
            ) {
                return "host_changed"
            }
            if (manager.pendingCandidate != null || manager.activeShow != null || !manager.canShowModal(false)) {
                return "modal_busy"
            }
            if (manager.sessionClosed && source.spec.restrictedAfterClose) {
                return "post_close_preload_restricted"
            }
            if (manager.frequencyController.cooldownRemaining() > 0L) {
                return "startup_silent"
            }
            val reason = SourcePolicy.blockReason(manager.adState, source, isPreload)
            if (reason == null) {
                return AdFrequencyTracker.sourceBlockReason(
                    manager.frequencyController,
                    action,
                    source,
                    config.policyFor(source.spec.slot),
                    false,
                    isPreload,
                    COOLDOWN_EXEMPT_ACTIONS.contains(action.name)
                )
            }
            return reason
        }

        /**
         * Runs an optional callback and swallows any exception; null does nothing.
         */
        @JvmStatic
        fun invokeQuietly(action: (() -> Unit)?) {
            if (action != null) {
                try {
                    action()
                } catch (error: Throwable) {
                }
            }
        }
    }
}
