/*
 * Drives interstitial ads: it keeps the current ad config and host state, allows or refuses each
 * step through ordered skip checks, and sends loads and shows through AdSourceScheduler. Host and
 * consent changes arrive through setHostState, which can cancel the pending candidate and the
 * preload before calling processCandidate and tryStartLoad again. The work sits in three single
 * slots: pendingLoad for a background preload, pendingCandidate for a session waiting to show, and
 * activeShow for the ad on screen. Delays and retries are posted on the main-thread handler.
 * Callbacks are checked by identity, session id, lifecycle token and config revision, so stale
 * ones are dropped.
 */
package ads

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import ads2.AdSdkAdapter
import app.ads.AdActionConfig
import app.ads.AdHostState
import app.ads.AdLoadIdentity
import app.ads.AdTaskRunnable
import app.ads.SchedulerCallback
import app.billing.EntitlementManager
import app.config.AdsConfigLoadResult
import app.dispatch3.CallbackFunction
import app.dispatch3.ContinuationAdapter
import app.logging.LogSanitizer
import app.review.ReviewLambdaDispatcher
import app.tasks2.CapturedTask
import app.tasks2.TaskRunner
import app.util2.AppUtils
import com.zero.ping.vpn.ui.MainActivity
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * The constructor arguments feed the tracker, show gate and scheduler built below;
 * afterSessionReset runs at the end of each new-session reset, and any exception it throws is
 * swallowed.
 */
class InterstitialController(
    context: Context,
    placements: List<AdSdkAdapter>,
    debugBuild: Boolean,
    wallClock: () -> UsageSnapshot,
    val eventReporter: ReviewLambdaDispatcher,
    val afterSessionReset: () -> Any?,
) {
    /**
     * Debug behaviour needs both the caller's flag and a debuggable app, so a release build stays
     * non-debug even when true is passed.
     */
    val debugBuild = debugBuild && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    val connectionManager = AdTracker(context, AdConfigParser(this.debugBuild), this.debugBuild)
    @JvmField
    val frequencyTracker = AdShowGate(context, wallClock, AdManagerTask(this, 1))
    /**
     * Built from the application context; if that context is null, constructing the controller
     * throws NullPointerException.
     */
    @JvmField
    val adRequester =
        AdSourceScheduler(context.applicationContext ?: throw NullPointerException(), placements,
            ContinuationAdapter(2, this)
        ).also {
            // The scheduler's host is set inside also, before this controller can make any request
            // through it.
            it.host = ShowListener(this)
        }

    /**
     * Config in force until one is applied: it has no actions and no type policies, and the skip
     * checks compare its revision to detect a config swap.
     */
    @Volatile
    @JvmField
    var currentConfigState: AdConfiguration = AdConfiguration("disabled", emptySet<Int>(), emptyMap<String, AdActionConfig>(), emptyMap<Int, AdTypePolicy>(), "")

    /**
     * Host snapshot that setHostState replaces; the skip checks read its lifecycle and connection
     * tokens, connection state, entitlement and consent from here.
     */
    @Volatile
    @JvmField
    var entitlementState: AdHostState =
        AdHostState(false, false, true, ConnectionState.UNKNOWN, true, false, emptySet(), "", "")
    @JvmField
    var activityRef: WeakReference<Any?> = WeakReference(null)
    /**
     * Decides whether a modal may open now; the default refuses, so checkCanShow returns false and
     * every load and candidate is held back until this is replaced.
     */
    var canShowCheck: (Boolean) -> Boolean = { false }
    var lastPlacement: String = ""
    var placementKey: String = ""
    var lastRequestId: String = ""
    val pendingRequests = ArrayList<Any>()
    /**
     * Elapsed-realtime of the last preload attempt per action name; tryStartLoad skips an action
     * tried less than 60 seconds ago, and a new session clears the map.
     */
    val lastAttemptTimes = LinkedHashMap<String, Long>()
    var dismissedRecently = false

    /**
     * The one candidate session waiting to be shown; processCandidate advances it and
     * cancelCandidate clears it.
     */
    @Volatile
    @JvmField
    var pendingCandidate: AdSession? = null

    /**
     * The ad on screen; only the instance held here may finish, so late callbacks from an older
     * show are ignored.
     */
    @Volatile
    @JvmField
    var activeShow: ImpressionState? = null
    var lastShowTimeMs: Long = 0L
    var sessionId: Long = 0L
    var retryDelayMs: Long = 0L
    var sessionActive = false
    var lastSkipReason: String = ""
    var preloadEnabled = false
    /**
     * The single background preload; tryStartLoad starts nothing while it is set.
     */
    var pendingLoad: AdRequestHandle? = null
    /**
     * At most one pending tryStartLoad retry on the main handler; scheduleRetry replaces it and
     * cancelPreload removes it.
     */
    var retryTask: Runnable? = null

    /** The elapsed time of the latest ad config request; an older request's result is dropped. */
    var startTime: Long = 0L
    var configLoading = false
    /** Run once the requested ad config is applied. */
    val pendingCallbacks = ArrayList<() -> Unit>()

    init {
        // The entitlement is read where the host state is set; a change sets it again.
        EntitlementManager.listeners.add { runOnMain { setHostState(entitlementState) } }
    }

    fun isShowing(): Boolean = activeShow != null

    /**
     * Event parameters are built from the config, gate and host state, then the trace's own
     * parameters, then the source, then facets; with Kotlin map addition the later map wins on a
     * duplicate key, so facets override all the others. Events for a silent trace are dropped, and
     * a throwing reporter is ignored.
     */
    fun reportEvent(
        type: String,
        action: String,
        method: AdSourceConfig? = null,
        facets: Map<String, String> = emptyMap(),
        target: AdTrace? = null,
        callbacks: AdLoadIdentity? = null,
        config: AdConfiguration = target?.config ?: currentConfigState
    ) {
        if (target != null && target.isSilent) return
        // The revision is cut to 16 characters, and an empty version is reported as unversioned.
        val params = mapOf(
            "ad_action" to action,
            "ad_config_revision" to config.revision.take(16),
            "ad_config_version" to config.version.ifEmpty { "unversioned" },
            "first_connect_done" to frequencyTracker.state.firstConnect.toString(),
            "premium_active" to entitlementState.premium.toString(),
            "ad_format" to "interstitial"
        ) + (target?.baseParams(callbacks) ?: emptyMap())
        val sourceParams = if (method != null) {
            mapOf("ad_provider" to method.slot.sdkName, "ad_placement" to method.slot.placement)
        } else {
            emptyMap()
        }
        try {
            eventReporter.invoke(type, params + sourceParams + facets)
        } catch (_: Throwable) {
        }
    }

    /**
     * Returns the first reason to refuse preloading source under action, or null. config,
     * generation and token are values the caller captured earlier; if the controller has moved on
     * since, host_changed wins over every other check. A pending or active ad and a busy modal
     * come next, then the post-dismiss restriction and warmup, then AppUtils and the show gate.
     */
    fun evaluateSkipReason(
        config: AdConfiguration,
        generation: Long,
        token: String,
        action: AdActionConfig,
        source: AdSourceConfig,
        manual: Boolean
    ): String? {
        if (currentConfigState.revision != config.revision || sessionId != generation || entitlementState.lifecycleToken != token) {
            return "host_changed"
        }
        if (pendingCandidate != null || activeShow != null) return "modal_busy"
        if (!checkCanShow(false)) return "modal_busy"
        if (dismissedRecently && source.slot.offVpnOnly) return "post_close_preload_restricted"
        if (frequencyTracker.getWarmupRemainingMillis() > 0L) return "startup_silent"
        return AppUtils.getBlockReason(entitlementState, source, manual)
            ?: AdShowGate.getShowBlockReason(frequencyTracker, action, source, config.getTypePolicy(source.slot.type), false,
                manual, action.action in PRELOAD_MANUAL_ACTIONS
            )
    }

    /**
     * Drops the pending candidate with a reason; with no candidate it does nothing. The field is
     * cleared before anything is cancelled, so a callback that re-enters finds no candidate and
     * returns at once.
     */
    fun cancelCandidate(reason: String) {
        val session = pendingCandidate ?: return
        pendingCandidate = null
        // Removes both posted timers and cancels the display request, the preload request and any
        // held snapshot.
        session.candidateTask?.let(mainHandler::removeCallbacks)
        session.expiryTask?.let(mainHandler::removeCallbacks)
        session.displayHandle?.cancel()
        session.pendingHandle?.cancel()
        val snapshot = session.nodeSnapshot
        if (snapshot != null) {
            snapshot.cancel()
        }
        session.nodeSnapshot = null
        val action = session.action
        // Verbose sessions log the reason and hand it to onCancel; all others report an
        // ad_policy_skip at the session's current phase.
        if (session.verbose) {
            logDebug(action.groups.first().first().slot.sdkName, "cancelled", reason)
            runSafely(session.onCancel?.let { callback -> { callback(reason) } })
        } else {
            reportSkip(action.action, reason, session.host, session.phase)
        }
        // The watchdog is cleared before it runs, so it fires at most once even when cancelling
        // and finishing overlap.
        session.watchdog?.let { watchdog ->
            session.watchdog = null
            runSafely(watchdog)
        }
    }

    fun postOnMain(reason: String) {
        runOnMain(AdTaskRunnable(this, reason))
    }

    /**
     * Stops the retry timer and cancels the background load; the field is nulled before cancel, so
     * tryStartLoad may start a new one afterwards.
     */
    fun cancelPreload() {
        retryTask?.let(mainHandler::removeCallbacks)
        retryTask = null
        val load = pendingLoad
        pendingLoad = null
        load?.cancel()
    }

    /**
     * Rechecks a candidate right before it moves on; null means it may proceed. Identity with
     * pendingCandidate plus a matching session id and lifecycle token rule out a replaced
     * candidate, and expiry is checked against elapsedRealtime.
     */
    fun candidateSkipReason(session: AdSession): String? {
        if (pendingCandidate !== session || session.sessionId != sessionId ||
            session.lifecycleToken != entitlementState.lifecycleToken
        ) {
            return "host_changed"
        }
        if (SystemClock.elapsedRealtime() >= session.expiresAt) {
            return "candidate_expired"
        }
        // Non-verbose sessions only. Since && binds tighter than ||, this reads: the config
        // revision changed, or a non-manual action's placement differs from lastPlacement, or a
        // non-blank connection token differs from the placement.
        if (!session.verbose && (currentConfigState.revision != session.config.revision ||
                session.action.action !in MANUAL_ONLY_ACTIONS && session.placement != lastPlacement ||
                !entitlementState.connectionToken.isBlank() && session.placement != entitlementState.connectionToken)
        ) {
            return "session_changed"
        }
        val host = entitlementState
        // The host checks run in a fixed order and the first match becomes the reason; for
        // example, a premium user in the background gets premium_active, not background.
        val hostBlock = when {
            !host.premiumKnown -> "entitlement_unknown"
            host.premium -> "premium_active"
            host.regionBlocked -> "region_blocked"
            !host.foreground -> "background"
            host.connection == ConnectionState.CONNECTING || host.connection == ConnectionState.VERIFYING || host.connection == ConnectionState.DISCONNECTING -> "connection_in_progress"
            host.connection == ConnectionState.UNKNOWN -> "connection_unknown"
            host.connection == ConnectionState.FAILED -> "recent_connect_failed"
            else -> null
        }
        if (hostBlock != null) return hostBlock
        val frequencyBlock = AdShowGate.getBlockReasonNow(frequencyTracker, session.verbose,
            session.action.action in PRELOAD_MANUAL_ACTIONS, 2)
        if (frequencyBlock != null) return frequencyBlock
        if (!checkCanShow(session.verbose)) return "modal_busy"
        // The connection must fit the action: post-connect needs CONNECTED; disconnect-success and
        // pre-connect need DISCONNECTED, since pre-connect reaches the disconnect branch first;
        // launch and backstage accept either state; any other action name gives connection_changed
        // for a non-verbose session.
        if (!session.verbose && (
                if (session.action.action in CONNECT_ACTIONS) {
                    entitlementState.connection != ConnectionState.CONNECTED
                } else if (session.action.action in DISCONNECT_ACTIONS) {
                    entitlementState.connection != ConnectionState.DISCONNECTED
                } else {
                    session.action.action !in MANUAL_ONLY_ACTIONS ||
                        entitlementState.connection != ConnectionState.DISCONNECTED &&
                        entitlementState.connection != ConnectionState.CONNECTED
                })
        ) {
            return "connection_changed"
        }
        return null
    }

    /**
     * Candidate checks come first, then the source's host rules, then the gate with the type
     * policy for the source's slot type; the first non-null reason wins.
     */
    fun sourceSkipReason(session: AdSession, source: AdSourceConfig, manual: Boolean): String? {
        return candidateSkipReason(session)
            ?: AppUtils.getBlockReason(entitlementState, source, manual)
            ?: AdShowGate.getShowBlockReason(frequencyTracker, session.action, source,
                session.config.getTypePolicy(source.slot.type), session.verbose, manual,
                session.action.action in PRELOAD_MANUAL_ACTIONS
            )
    }

    /**
     * Closes the active show once; a call for any other instance is ignored. The presenter is
     * destroyed even if that throws. A failure before the shown callback also counts as a load
     * failure for the candidate, while a failure after it only reports ad_show_failed.
     */
    fun onActiveShowFinished(show: ImpressionState, result: String, failed: Boolean) {
        if (activeShow !== show) return
        activeShow = null
        runSafely { show.presenter.destroy() }
        if (show.session.verbose) {
            val action = show.candidate.slot.sdkName
            val compactResult = if (failed) "show_failed" else "dismissed"
            logDebug(action, compactResult, result)
            runSafely(show.session.onCancel?.let { callback -> { callback(result) } })
        } else if (failed) {
            if (!show.shownFired) {
                AdShowGate.recordLoadFailure(frequencyTracker, show.candidate, show.session.config.getTypePolicy(show.candidate.slot.type))
            }
            reportEvent("ad_show_failed", show.session.action.action, show.candidate,
                mapOf("ad_result" to result, "ad_stage" to "show"),
                show.session.host, show.callbacks)
        } else {
            reportEvent("ad_dismiss", show.session.action.action, show.candidate,
                mapOf("ad_result" to "dismissed", "ad_stage" to "show"),
                show.session.host, show.callbacks)
        }
        show.session.watchdog?.let { watchdog ->
            show.session.watchdog = null
            runSafely(watchdog)
        }
        // Setting this blocks the preload of off-VPN slots in evaluateSkipReason until a
        // new session clears it.
        if (!show.session.verbose) {
            dismissedRecently = true
            // Tries the next preload right away, now that activeShow is null.
            tryStartLoad()
        }
    }

    fun logDebug(adUnitId: String, reason: String, value: String) {
        if (!debugBuild) return
        AdDiagnostics.trackedUnits.contains(adUnitId)
        LogSanitizer.sanitize(reason)
        LogSanitizer.sanitize(value)
    }

    /**
     * Advances the pending candidate. It stops if a display request is already out and cancels if
     * a recheck fails. It waits until showAt, and only then asks the scheduler to pick a source
     * and show.
     */
    fun processCandidate() {
        val session = pendingCandidate ?: return
        if (session.displayHandle != null) return
        candidateSkipReason(session)?.let { reason ->
            cancelCandidate(reason)
            return
        }
        val now = SystemClock.elapsedRealtime()
        // showAt is the later of the preload time and the end of warmup; verbose sessions and
        // launch, backstage and pre-connect ignore warmup. For example, now 10000, preloadAt 12000
        // and 5000 ms of warmup left give showAt 15000; with expiresAt 14000 the candidate is
        // cancelled as candidate_expired.
        val showAt = maxOf(session.preloadAt, now + if (session.verbose || session.action.action in PRELOAD_MANUAL_ACTIONS) 0L else frequencyTracker.getWarmupRemainingMillis())
        if (showAt >= session.expiresAt) {
            cancelCandidate("candidate_expired")
            return
        }
        if (now < showAt) {
            // While waiting, a preload request is started at most once per session (guarded by
            // preloadStarted), only after warmup has ended.
            if (!session.verbose && frequencyTracker.getWarmupRemainingMillis() == 0L &&
                !session.preloadStarted && session.action.preload && session.nodeSnapshot == null
            ) {
                session.preloadStarted = true
                val host = session.host
                // The preload reuses the session's trace fields but tags the request with the
                // preload stage.
                val preloadRequest = AdTrace(host.action, host.config, host.isSilent, "preload",
                    host.traceId, host.loggedKeys)
                session.pendingHandle = adRequester.requestAd(session.action, session.config, false,
                    true, SourceCheck(2, session, this), preloadRequest, null,
                    ShowResultHandler(1, session, this)
                )
            }
            // Replaces any earlier timer so each candidate has only one wake-up posted; it fires
            // after showAt - now ms, and the checks run again.
            session.candidateTask?.let(mainHandler::removeCallbacks)
            session.candidateTask = ExpiryRunnable(session, this).also {
                mainHandler.postDelayed(it, showAt - now)
            }
            return
        }
        if (session.verbose) {
            logDebug(session.action.groups.first().first().slot.sdkName, "load_start", "none")
        }
        session.phase = "source_selection"
        // The display request takes over the preloaded snapshot, and the session then drops its
        // reference, so cancelCandidate no longer cancels the snapshot directly.
        session.displayHandle = adRequester.requestAd(session.action, session.config, session.verbose, false,
            SourceCheck(1, session, this),
            session.host, session.nodeSnapshot,
            ShowResultHandler(0, session, this)
        ).also { session.nodeSnapshot = null }
    }

    /**
     * Starts at most one background preload. It returns early while a load, candidate or show
     * exists, when hasEnabledAction is false, with no attached activity, on a host block or busy
     * modal, or with no consent; gate and warmup blocks reschedule it instead.
     */
    fun tryStartLoad() {
        if (pendingLoad != null || pendingCandidate != null || activeShow != null) return
        // Any older retry is dropped first, so the branches below either post exactly one new
        // retry or leave none.
        retryTask?.let(mainHandler::removeCallbacks)
        retryTask = null
        if (!currentConfigState.hasEnabledAction() || activityRef.get() == null) return
        val host = entitlementState
        val hostBlock = when {
            !host.premiumKnown -> "entitlement_unknown"
            host.premium -> "premium_active"
            host.regionBlocked -> "region_blocked"
            !host.foreground -> "background"
            host.connection == ConnectionState.CONNECTING || host.connection == ConnectionState.VERIFYING || host.connection == ConnectionState.DISCONNECTING -> "connection_in_progress"
            host.connection == ConnectionState.UNKNOWN -> "connection_unknown"
            host.connection == ConnectionState.FAILED -> "recent_connect_failed"
            else -> null
        }
        if (hostBlock != null) return
        if (!checkCanShow(false)) {
            return
        }
        // Before the first connect, the gate is asked as for a manual-only action.
        val frequencyBlock = AdShowGate.getBlockReasonNow(frequencyTracker, false,
            !frequencyTracker.state.firstConnect, 2)
        if (frequencyBlock != null) {
            // These four reasons get no timer, so only a later call such as from setHostState
            // restarts loading; any other gate reason retries in 60 seconds.
            if (frequencyBlock !in setOf("first_connect_not_done", "frequency_restoring",
                    "frequency_unavailable", "clock_invalid")
            ) {
                scheduleRetry(60000L)
            }
            return
        }
        val warmupRemaining = frequencyTracker.getWarmupRemainingMillis()
        if (warmupRemaining > 0) {
            scheduleRetry(warmupRemaining)
            return
        }
        if (entitlementState.consentAllowed.isEmpty()) return
        val config = currentConfigState
        val generation = sessionId
        val token = entitlementState.lifecycleToken
        val now = SystemClock.elapsedRealtime()
        // Picks the first preload action, in the config map's order, that is allowed before first
        // connect, was not tried in the last 60 seconds, and has a preloadable source that passes
        // evaluateSkipReason. A missing time counts as -60000, so an untried action passes even at
        // now 0. An action tried at 100000 is skipped at 130000 and allowed again at 160000.
        val action = config.actions.values
            .filter { it.preload && (frequencyTracker.state.firstConnect || it.action in PRELOAD_MANUAL_ACTIONS) }
            .filter { now - (lastAttemptTimes[it.action] ?: -60000L) >= 60000L }
            .firstOrNull { a ->
                a.groups.flatten().any { s ->
                    s.slot.preload && evaluateSkipReason(config, generation, token, a, s, manual = true) == null
                }
            }
        if (action == null) {
            scheduleRetry(60000L)
            return
        }
        // The attempt is stamped before the request, so the 60-second throttle applies however the
        // request ends.
        lastAttemptTimes[action.action] = now
        // The callback reads the request handle once it has been created.
        val reference = Ref.ObjectRef<AdRequestHandle?>()
        val request = adRequester.requestAd(action, config, false, true,
            SourceFilter(action, this, config, generation, token),
            onAdReady = CallbackFunction(13, this, reference, config),
        )
        reference.element = request
        pendingLoad = request
    }

    /**
     * Ends a show once, guarded by finished. When the ad was shown and the session is not verbose,
     * the finish time in wall-clock milliseconds goes into the gate's state update, and the rest
     * of the close is left to the DeferredShowTask callback. Otherwise the show is closed at once.
     */
    fun finishShow(show: ImpressionState, result: String, failed: Boolean) {
        if (activeShow !== show || show.finished) return
        show.finished = true
        if (show.shownFired && !show.session.verbose) {
            val gate = frequencyTracker
            val candidate = show.candidate
            val callback = DeferredShowTask(this, show, result, failed)
            val currentTimeMillis = System.currentTimeMillis()
            gate.updateState(callback, FinishedTimeUpdater(candidate, currentTimeMillis))
            return
        }
        onActiveShowFinished(show, result, failed)
    }

    /**
     * Runs action inline on the main thread and posts it otherwise, so callers on any thread reach
     * the controller's state on the main looper.
     */
    fun runOnMain(action: () -> Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
            return
        }
        mainHandler.post { action() }
    }

    /**
     * A canShow that throws is read as a busy modal.
     */
    fun checkCanShow(verbose: Boolean): Boolean {
        return try {
            canShowCheck(verbose)
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Keeps one retry pending; delays below 1 ms are raised to 1, so a zero or negative delay is
     * still posted rather than run inline.
     */
    fun scheduleRetry(delayMs: Long) {
        retryTask?.let(mainHandler::removeCallbacks)
        val task = Runnable { tryStartLoad() }
        retryTask = task
        mainHandler.postDelayed(task, if (delayMs < 1L) 1L else delayMs)
    }

    /**
     * Reports a refused attempt as ad_policy_skip; a silent trace suppresses the event.
     */
    fun reportSkip(action: String, reason: String, request: AdTrace?, stage: String) {
        reportEvent("ad_policy_skip", action,
            facets = mapOf(
                "ad_reason" to reason,
                "ad_decision" to "skip",
                "ad_stage" to stage,
                "ad_scope" to "attempt"
            ),
            target = request
        )
    }

    /**
     * Tracks time in the background on the gate. Going to the background keeps the first leave
     * time and marks the state dirty when keepSession is set. Coming back after at least 1800000
     * ms with a clean state resets the gate's session count and start time, then resets the
     * controller. For example, leaving at 1000000 and returning at 2900000 is 1900000 ms, a new
     * session; a return with no recorded leave time never starts one.
     */
    fun onForegroundChanged(foreground: Boolean, keepSession: Boolean) {
        val gate = frequencyTracker
        val now = SystemClock.elapsedRealtime()
        val leftAt = gate.pendingTime
        var newSession = true
        if (!foreground) {
            if (leftAt == null) {
                gate.pendingTime = now
            }
            gate.stateDirty = gate.stateDirty || keepSession
            newSession = false
        } else {
            // A long enough background period starts a new session.
            if (leftAt != null && now - leftAt >= 1800000L && !gate.stateDirty) {
                gate.sessionShowCount = 0
                gate.createdAtElapsed = now
            } else {
                newSession = false
            }
            gate.pendingTime = null
            gate.stateDirty = false
        }
        if (!newSession) return
        cancelCandidate("new_session")
        cancelPreload()
        adRequester.destroy()
        lastAttemptTimes.clear()
        dismissedRecently = false
        // With the consents emptied, tryStartLoad returns early until they are supplied again.
        entitlementState = entitlementState.copy(consentAllowed = emptySet())
        try {
            afterSessionReset.invoke()
        } catch (_: Throwable) {
        }
    }

    /** Takes activity as the host that shows ads; canShow tells whether a modal may open now. */
    fun attach(activity: MainActivity, canShow: (Boolean) -> Boolean) {
        CapturedTask(10, this, activity, canShow).invoke()
    }

    /**
     * Takes the host's state, with the entitlement read from EntitlementManager (known once its
     * prefs are open). A foreground change goes through [setForeground]. A changed session or
     * consent, or a host that may not show ads, cancels the candidate and the preload; no or
     * unknown entitlement, region or consent changes also drop the loaded ads.
     */
    fun setHostState(state: AdHostState) {
        // The foreground change is applied while entitlementState still holds the previous state.
        if (state.foreground != entitlementState.foreground) setForeground(state.foreground, false)
        val previous = entitlementState
        // premiumKnown and premium from the caller are overwritten with EntitlementManager's
        // values.
        val host = state.copy(premiumKnown = EntitlementManager.prefs != null, premium = EntitlementManager.isPremium())
        entitlementState = host
        val consentSame = previous.consentAllowed == host.consentAllowed
        // Token changes outrank consent, which outranks the host blocks; the first match is the
        // reason used to cancel.
        val reason = when {
            previous.connectionToken != host.connectionToken || previous.lifecycleToken != host.lifecycleToken -> "session_changed"
            !consentSame -> "consent_changed"
            !host.premiumKnown -> "entitlement_unknown"
            host.premium -> "premium_active"
            host.regionBlocked -> "region_blocked"
            !host.foreground -> "background"
            host.connection == ConnectionState.CONNECTING || host.connection == ConnectionState.VERIFYING || host.connection == ConnectionState.DISCONNECTING -> "connection_in_progress"
            host.connection == ConnectionState.UNKNOWN -> "connection_unknown"
            host.connection == ConnectionState.FAILED -> "recent_connect_failed"
            else -> null
        }
        if (reason != null) {
            cancelCandidate(reason)
            cancelPreload()
        }
        // Even with no reason, a candidate is dropped when a modal may not open now.
        pendingCandidate?.let { if (!checkCanShow(it.verbose)) cancelCandidate("modal_busy") }
        if (!host.premiumKnown || host.premium || host.regionBlocked || !consentSame) adRequester.destroy()
        // Then the candidate is rechecked and a preload is tried under the new state.
        processCandidate()
        tryStartLoad()
    }

    /** The app went to the background or came back; keepAlive keeps the session (BackgroundToggleTask). */
    fun setForeground(foreground: Boolean, keepAlive: Boolean) {
        BackgroundToggleTask(this, foreground, keepAlive).invoke()
    }

    /**
     * Applies the ad config in result (raw JSON), or the last good one if it does not parse;
     * onApplied runs once it is in.
     */
    fun loadConfig(result: AdsConfigLoadResult, onApplied: (() -> Unit)? = null) {
        val requestTime = SystemClock.elapsedRealtime()
        startTime = requestTime
        configLoading = true
        // Callbacks from overlapping loads accumulate in the same list.
        onApplied?.let(pendingCallbacks::add)
        connectionManager.load(result.raw, SchedulerCallback(requestTime, this, result.inputSource, result.fetchId))
    }

    /** A VPN connect failed: no ads for ten minutes (AdManagerTask 0). */
    fun onConnectFailed() {
        AdManagerTask(this, 0).invoke()
    }

    /**
     * Asks for an interstitial for action (launch, backstage, pre-connect, post-connect,
     * disconnect-success, route_switch_success, route_view) under the request token; onDone runs
     * once when it is shown or refused.
     */
    fun requestShow(action: String, token: String, onDone: (() -> Unit)?) {
        TaskRunner(action, this, token, onDone, 1).invoke()
    }

    /** Debug builds: shows the SDK's test interstitial; onResult gets the outcome. */
    fun requestDebugAd(sdkName: String, onResult: (String) -> Unit) {
        CapturedTask(11, this, sdkName, onResult).invoke()
    }

    companion object {
        val CONNECT_ACTIONS: Set<String> = setOf("post-connect")
        /**
         * pre-connect is in this set, so candidateSkipReason requires DISCONNECTED for it.
         */
        val DISCONNECT_ACTIONS: Set<String> = setOf("disconnect-success", "pre-connect")
        val MANUAL_ONLY_ACTIONS: Set<String> = setOf("launch", "backstage", "pre-connect")
        /**
         * The same set object as MANUAL_ONLY_ACTIONS.
         */
        val PRELOAD_MANUAL_ACTIONS: Set<String> = MANUAL_ONLY_ACTIONS
        /**
         * Five names: post-connect, disconnect-success, pre-connect, launch and backstage;
         * pre-connect comes from both sets and is kept once.
         */
        val FAILURE_CAPPED_ACTIONS: Set<String> =
            CONNECT_ACTIONS + DISCONNECT_ACTIONS + setOf("launch", "backstage")

        @JvmStatic
        fun runSafely(action: (() -> Any?)?) {
            try {
                action?.invoke()
            } catch (_: Throwable) {
            }
        }
    }
}
