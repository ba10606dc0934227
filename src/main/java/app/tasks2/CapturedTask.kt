/*
 * Wraps many deferred operations in one zero-argument callable, where a kind code picks the branch
 * and three untyped arguments are cast to the types that branch needs. The branches gate
 * interstitial shows on host state, build one-off debug ad requests, start and load through three
 * ad SDKs, show their preloaded ads, and apply remote config probe results. The SDK init branches
 * share a pattern: a process-wide locked app id guarded by a lock, a pending-callback list drained
 * by completePending or completeInit, a generation counter, and a 15 s timeout. Show branches set
 * a once-only flag before showing, so each callback finishes at most once. Arguments must match
 * the branch's casts exactly.
 */
package app.tasks2

import ads.AdConfiguration
import ads.AdSession
import ads.AdShowGate
import ads.AdSourceConfig
import ads.AdTypePolicy
import ads.ConnectionState
import ads.ExpiryRunnable
import ads.ImpressionState
import ads.InterstitialController
import ads2.AdResult
import ads2.AppIdValidatingAdSdk
import ads2.BigoInitListener
import ads2.BigoInterstitialAd
import ads2.HexIdValidatingAdSdk
import ads2.InitCallbackAction
import ads2.InitFailure
import ads2.InitSuccess
import ads2.LoadFailure
import ads2.MainThread
import ads2.VungleInitAction
import ads2.VungleInitListener
import ads2.VungleInterstitialAd
import ads2.YandexInitAction
import ads2.YandexInterstitialAd
import ads2.YandexMobileAdsAdapter
import app.ads.AdActionConfig
import app.ads.AdController
import app.ads.AdSlotConfig
import app.dispatch3.InitializationCallback
import app.dispatch3.ResultMapper
import app.holder.MultiRoleHolder
import app.interaction.InteractionRelay
import app.listeners.LoadListener
import android.app.Activity
import android.os.SystemClock
import com.vungle.ads.VungleAds
import com.vungle.ads.VunglePrivacySettings
import com.yandex.mobile.ads.common.MobileAds
import com.zero.ping.vpn.ui.MainActivity
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import kotlin.jvm.internal.Ref
import listeners.AdCallback
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest
import app.config.ConfigApiRepository
import app.config.ProbeFailure2
import app.config.ProbeSuccess
import app.config.RemoteConfigManager
import app.config.VerificationError
import app.proxy.AppliedPolicyCounts
import app.proxy.ResolvedAppProxyPolicy
import app.usage.UsageSnapshot
import app.usage.UsageTracker
import android.content.Context
import android.util.Log
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import org.json.JSONObject

/**
 * The argument types are checked only inside invoke, so a task built with the wrong kind or
 * argument order throws ClassCastException when it runs, not when it is created.
 */
class CapturedTask(
    val kind: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : () -> Any? {
    /**
     * Builds a kind-21 task whose context, json and usage become firstArg, secondArg and thirdArg,
     * the order the 21 branch casts them in.
     */
    constructor(repository: ConfigApiRepository, context: Context, json: JSONObject, usage: UsageSnapshot) : this(21, context, json, usage)

    /**
     * Kinds 0 and 1 return whatever the service call returns; every other branch ends in Unit.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 passes the three arguments through, in order, to the service's policy report.
            0 -> ZeroPingVpnService.reportAppProxyPolicyApplied(
                firstArg as ResolvedAppProxyPolicy,
                secondArg as AppliedPolicyCounts,
                thirdArg as AppProxyPolicy
            )
            // Kind 1 passes the holder, the service and the callback straight to
            // commitAttemptResult and returns its result.
            1 -> ZeroPingVpnService.commitAttemptResult(
                firstArg as ConnectionHolder,
                secondArg as ZeroPingVpnService,
                thirdArg as () -> Any?
            )
            // Kind 9 runs the action only while the controller is not destroyed and the activity
            // is neither finishing nor destroyed; otherwise it is dropped without any report.
            9 -> {
                val manager = firstArg as AdController
                val activity = secondArg as Activity
                val action = thirdArg as () -> Any?
                val shouldShow =
                    !manager.destroyed && !activity.isFinishing && !activity.isDestroyed
                if (shouldShow) action()
                Unit
            }
            10 -> {
                val controller = firstArg as InterstitialController
                val activity = secondArg as MainActivity
                val canShow = thirdArg as (Boolean) -> Boolean

                // This is an identity check, so a cleared weak reference or a different activity
                // both count as a host change: the pending candidate is cancelled with
                // host_changed and sessionId goes up by one, so sessions built afterwards in kind
                // 11 copy the new value.
                if (controller.activityRef.get() !== activity) {
                    controller.cancelCandidate("host_changed")
                    controller.sessionId += 1
                }
                // The reference and the show check are replaced even when the host is the same,
                // and both are set before tryStartLoad so the load reads the current host and
                // check.
                controller.activityRef = WeakReference(activity)
                controller.canShowCheck = canShow
                controller.tryStartLoad()
                Unit
            }
            // Kind 11 handles a debug interstitial request. Checks run in a fixed order and the
            // first one that fails supplies the code that is logged and passed to onComplete:
            // debug build, slot name, busy state, entitlement state, frequency gate, consent, then
            // checkCanShow.
            11 -> {
                val controller = firstArg as InterstitialController
                val slotName = secondArg as String
                val onComplete = thirdArg as (String) -> Any?
                controller.logDebug(slotName, "request", "none")

                if (!controller.debugBuild) {
                    controller.logDebug(slotName, "request_rejected", "debug_disabled")
                    onComplete("debug_disabled")
                } else if (slotName !in setOf("YandexMobileAdsManip", "AdMobManip", "LiftoffManip")) {
                    controller.logDebug(slotName, "request_rejected", "official_test_slot_unavailable")
                    onComplete("official_test_slot_unavailable")
                } else if (controller.activeShow != null || controller.pendingCandidate != null) {
                    controller.logDebug(slotName, "request_rejected", "ad_busy")
                    onComplete("ad_busy")
                } else {
                    val hostState = controller.entitlementState
                    // The first matching arm wins. With premium unknown and region blocked, the
                    // code is entitlement_unknown. CONNECTING, VERIFYING and DISCONNECTING all
                    // give connection_in_progress, and any connection state not listed leaves
                    // reason null.
                    var reason = when {
                        !hostState.premiumKnown -> "entitlement_unknown"
                        hostState.premium -> "premium_active"
                        hostState.regionBlocked -> "region_blocked"
                        !hostState.foreground -> "background"
                        hostState.connection == ConnectionState.CONNECTING ||
                            hostState.connection == ConnectionState.VERIFYING ||
                            hostState.connection == ConnectionState.DISCONNECTING -> "connection_in_progress"
                        hostState.connection == ConnectionState.UNKNOWN -> "connection_unknown"
                        hostState.connection == ConnectionState.FAILED -> "recent_connect_failed"
                        else -> null
                    }
                    // The frequency gate is asked only when the host state gave no reason; the
                    // three fixed arguments are passed as they stand.
                    reason = reason ?: AdShowGate.getBlockReasonNow(
                        controller.frequencyTracker,
                        true, false, 4
                    )
                    // Consent is checked only after the other gates pass, and the slot name itself
                    // must be in the consentAllowed set.
                    if (reason == null && slotName !in hostState.consentAllowed) {
                        reason = "consent_required"
                    }
                    // Because of the short-circuit, checkCanShow(true) is evaluated only when
                    // every earlier gate produced no reason.
                    if (reason == null && controller.checkCanShow(true)) {
                        // LiftoffManip reuses a source from the live configuration. The other two
                        // names get a built-in slot config.
                        val liftoff = slotName == "LiftoffManip"
                        val config: AdSlotConfig
                        if (liftoff) {
                            // Walks every action's groups and their sources and takes the first
                            // slot with a matching sdkName, type 1 and requestable set.
                            // hasEnabledAction is part of the match test, so when it is false no
                            // source matches.
                            val configured = controller.currentConfigState.actions.values
                                .asSequence()
                                .flatMap { action -> action.groups }
                                .flatMap { group -> group }
                                .firstOrNull { source ->
                                    controller.currentConfigState.hasEnabledAction() &&
                                        source.slot.sdkName == slotName &&
                                        source.slot.type == 1 &&
                                        source.slot.requestable
                                }
                                ?.slot
                            // With no match the request fails here, and the return leaves invoke
                            // without creating a session or touching the preload.
                            if (configured == null) {
                                controller.logDebug(slotName, "request_rejected", "configured_source_missing")
                                onComplete("configured_source_missing")
                                return Unit
                            }
                            // The copy turns preload off and allows no load interval and a 60 s
                            // load. The configured source itself is left unchanged.
                            config = configured.copy(
                                preload = false,
                                loadIntervalSeconds = 0,
                                loadTimeoutSeconds = 60
                            )
                        } else {
                            // The Yandex name gets its demo unit id, and the AdMob name gets the
                            // other fixed id; the remaining positional values are passed as they
                            // stand.
                            config = AdSlotConfig(
                                slotName,
                                if (slotName == "YandexMobileAdsManip")
                                    "demo-interstitial-yandex"
                                else
                                    "ca-app-pub-3940256099942544/1033173712",
                                1,
                                1,
                                "debug_interstitial",
                                1,
                                false,
                                0,
                                8,
                                false,
                                true,
                                ""
                            )
                        }
                        // Wraps the slot in an action named debug_interstitial that holds one
                        // group containing one source, so processCandidate has exactly one source
                        // to try.
                        val action = AdActionConfig(
                            "debug_interstitial",
                            listOf(
                                listOf(AdSourceConfig(config, 1))
                            ),
                            null,
                            0,
                            0,
                            0,
                            false,
                            0
                        )
                        // Builds a configuration holding only that action under the same key. Only
                        // the Liftoff path adds an AdTypePolicy(60, 60) for type 1; the others get
                        // an empty policy map.
                        val adConfiguration = AdConfiguration(
                            "debug",
                            setOf(1),
                            Collections.singletonMap("debug_interstitial", action),
                            if (liftoff) Collections.singletonMap(
                                1,
                                AdTypePolicy(60, 60)
                            ) else emptyMap(),
                            ""
                        )
                        // One timestamp serves as both start and base for the expiry. At 1,000,000
                        // ms the expiry is 1,065,000 for Liftoff and 1,030,000 otherwise, which
                        // leaves room for the 60 s load timeout set on the Liftoff copy.
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        // The preload and the loaded ads are dropped before the session reads the
                        // entitlement tokens and sessionId, so the test ad loads afresh.
                        controller.cancelPreload()
                        controller.adRequester.destroy()
                        // The session reads the connection and lifecycle tokens and the sessionId
                        // from the controller as they are now, after the preload was cancelled
                        // above.
                        val session = AdSession(
                            action,
                            adConfiguration,
                            controller.entitlementState.connectionToken,
                            controller.entitlementState.lifecycleToken,
                            controller.sessionId,
                            elapsedRealtime,
                            elapsedRealtime + if (liftoff) 65_000L else 30_000L,
                            true,
                            onComplete,
                            null,
                            null
                        )
                        // Once stored, this candidate makes later kind-11 requests fail with
                        // ad_busy until the controller clears it.
                        controller.pendingCandidate = session
                        controller.logDebug(
                            slotName,
                            "request_accepted",
                            if (liftoff) "configured_source" else "official_sample"
                        )
                        // The watchdog is kept on the session and posted for the time left until
                        // expiresAt, clamped at zero. If 40 ms passed since the timestamp on a
                        // non-Liftoff request, the delay is 29,960 ms.
                        val watchdog = ExpiryRunnable(controller, session)
                        session.expiryTask = watchdog
                        controller.mainHandler.postDelayed(
                            watchdog,
                            (session.expiresAt - SystemClock.elapsedRealtime())
                                .coerceAtLeast(0)
                        )
                        // processCandidate runs only after the watchdog is posted, so the expiry
                        // is already scheduled before any load starts.
                        controller.processCandidate()
                    } else {
                        // With no reason set, consent is read again. If the slot is in the set,
                        // the failure came from checkCanShow and the code is modal_busy.
                        val code = reason ?: if (slotName !in controller.entitlementState.consentAllowed) {
                            "consent_required"
                        } else {
                            "modal_busy"
                        }
                        controller.logDebug(slotName, "request_rejected", code)
                        onComplete(code)
                    }
                }
                Unit
            }
            // Kind 12 ends a show with an SDK error code that is cleaned first.
            12 -> {
                val controller = firstArg as InterstitialController
                val impression = secondArg as ImpressionState
                val rawCode = thirdArg as String
                // The code is kept only if it has at most 64 characters, all letters, digits,
                // underscore, dot or hyphen. A code such as no_fill is kept. A code containing a
                // colon or a space, or one of 65 characters, becomes sdk_error.
                val safeCode = rawCode.takeIf {
                    it.length <= 64 && it.matches(Regex("[a-zA-Z0-9_.-]+"))
                } ?: "sdk_error"
                controller.finishShow(
                    impression,
                    safeCode,
                    true
                )
                Unit
            }
            // Kind 13 loads a Bigo interstitial for adUnitId and reports exactly one AdResult
            // through the callback.
            13 -> {
                val sdk = firstArg as AppIdValidatingAdSdk
                val callback = secondArg as (AdResult) -> Unit
                val adUnitId = thirdArg as String
                when {
                    // This fails before any load if the sdk is not permitted, the Bigo SDK is not
                    // initialized, or this sdk's appId is not the process-wide id locked by kind
                    // 14.
                    !sdk.isPermitted() || !BigoAdSdk.isInitialized() ||
                        sdk.appId != AppIdValidatingAdSdk.lockedAppId -> callback(
                        LoadFailure("not_initialized_or_permitted")
                    )
                    // The trimmed unit id must match the pattern and must not be a reserved id;
                    // reserved ids are compared lowercased with Locale.ROOT, so casing cannot get
                    // past the list.
                    adUnitId.trim().let { unit ->
                        !AppIdValidatingAdSdk.appIdPattern.matches(unit) ||
                            unit.lowercase(Locale.ROOT) in AppIdValidatingAdSdk.reservedIds
                    } -> callback(LoadFailure("invalid_unit"))
                    else -> {
                        // completed is shared by the timeout, the LoadListener and the failure
                        // path below, so whichever sees it false first is the only one to deliver
                        // a result.
                        val completed = kotlin.jvm.internal.Ref.BooleanRef()
                        val attempt = Ref.ObjectRef<Any?>()
                        // After 45,000 ms with no result, this sets completed and reports
                        // load_timeout; once completed is set, it does nothing.
                        val timeout = MainThread.runDelayed(45_000L) {
                            if (!completed.element) {
                                completed.element = true
                                callback(LoadFailure("load_timeout"))
                            }
                        }
                        // An exception thrown synchronously while building or starting the load is
                        // sent with load_failed to deliverAdResult, which gets the same completed
                        // flag and timeout handle.
                        try {
                            InterstitialAdLoader.Builder().withAdLoadListener(
                                LoadListener(completed, attempt, sdk, timeout, callback, 5)
                            ).build().loadAd(
                                InterstitialAdRequest.Builder().withSlotId(adUnitId.trim()).build()
                            )
                        } catch (e: Exception) {
                            AppIdValidatingAdSdk.deliverAdResult(
                                completed,
                                timeout,
                                sdk,
                                callback,
                                LoadFailure("load_failed")
                            )
                        }
                    }
                }
                Unit
            }
            // Kind 14 initializes the Bigo SDK once per process and tells each caller whether its
            // app id got the SDK.
            14 -> {
                val sdk = firstArg as AppIdValidatingAdSdk
                val callback = secondArg as ResultMapper
                val context = thirdArg as Context
                if (!sdk.isPermitted()) {
                    callback(InitFailure("request_not_allowed"))
                } else {
                    val requestedAppId = sdk.appId
                    // Under the shared lock, an id that fails the pattern, or differs from an id
                    // already locked, fails at once. With A locked, a request for B gets
                    // publisher_unavailable.
                    val immediate = synchronized(AppIdValidatingAdSdk.lock) {
                        when {
                            !AppIdValidatingAdSdk.appIdPattern.matches(requestedAppId) -> InitFailure(
                                "publisher_unavailable"
                            )
                            AppIdValidatingAdSdk.lockedAppId != null &&
                                AppIdValidatingAdSdk.lockedAppId != requestedAppId -> InitFailure(
                                "publisher_unavailable"
                            )
                            else -> null
                        }
                    }
                    if (immediate != null) callback(immediate) else {
                        val applicationContext = context.applicationContext
                        // If the SDK is already up, the caller is answered at once without
                        // queueing: success only when the locked id equals its own, otherwise
                        // publisher_mismatch.
                        if (BigoAdSdk.isInitialized()) {
                            callback(
                                if (AppIdValidatingAdSdk.lockedAppId == requestedAppId) InitSuccess
                                else InitFailure("publisher_mismatch")
                            )
                        } else {
                            // Every caller is queued. Only the first one, while initialized is
                            // false, starts the SDK; later callers wait for completePending.
                            sdk.pendingCallbacks.add(callback)
                            if (!sdk.initialized) {
                                sdk.initialized = true
                                // The new generation tags this attempt; the catch below fails the
                                // queue only while generation still equals it.
                                val attempt = sdk.generation + 1
                                sdk.generation = attempt
                                // The timeout action is scheduled before the SDK call, so it is in
                                // place even if initialization never calls back.
                                sdk.timeoutTask = MainThread.runDelayed(
                                    15_000L,
                                    InitCallbackAction(sdk, attempt, 0)
                                )
                                try {
                                    val config = AdConfig.Builder()
                                        .setAppId(requestedAppId)
                                        .setDebug(false)
                                        .build()
                                    // The id is checked again under the lock because appId or the
                                    // locked id may have changed since the first check. Only if it
                                    // still matches is it locked, and that happens before
                                    // initialize is called.
                                    val reserved = synchronized(AppIdValidatingAdSdk.lock) {
                                        if (
                                            sdk.appId != requestedAppId ||
                                            (
                                                AppIdValidatingAdSdk.lockedAppId != null &&
                                                    AppIdValidatingAdSdk.lockedAppId != requestedAppId
                                                )
                                        ) {
                                            false
                                        } else {
                                            AppIdValidatingAdSdk.lockedAppId = requestedAppId
                                            true
                                        }
                                    }
                                    // When the reservation is refused, every queued callback gets
                                    // configuration_changed and the SDK is not started.
                                    if (!reserved) {
                                        sdk.completePending(InitFailure("configuration_changed"))
                                    } else BigoAdSdk.initialize(
                                        applicationContext,
                                        config,
                                        BigoInitListener(sdk, attempt)
                                    )
                                } catch (e: Exception) {
                                    // An exception fails the queue with initialization_failed only
                                    // if no newer attempt has replaced this one.
                                    if (sdk.generation == attempt) {
                                        sdk.completePending(InitFailure("initialization_failed"))
                                    }
                                }
                            }
                        }
                    }
                }
                Unit
            }
            // Kind 15 shows a preloaded Bigo interstitial and finishes the callback exactly once.
            15 -> {
                val pool = firstArg as BigoInterstitialAd
                val activity = secondArg as Activity
                val callback = thirdArg as AdCallback
                // Any failed precondition releases the ad and reports not_ready_or_permitted. An
                // ad that fails one is never shown.
                val preloaded = pool.ad
                if (
                    pool.started ||
                    preloaded == null ||
                    !pool.permitted() ||
                    activity.isFinishing ||
                    activity.isDestroyed
                ) {
                    pool.destroy()
                    callback.finish("not_ready_or_permitted")
                } else {
                    // started is set before showing, so a second show on the same pool fails the
                    // precondition above and its ad is released.
                    pool.started = true
                    pool.callback = callback
                    try {
                        if (preloaded.isExpired) {
                            // Checking and setting pool.finished first makes this cleanup and
                            // finish run once, whichever path reaches it.
                            if (!pool.finished) {
                                pool.finished = true
                                val pending = pool.callback
                                pool.callback = null
                                val staleAd = pool.ad
                                pool.ad = null
                                try {
                                    staleAd?.setAdInteractionListener(null)
                                    staleAd?.destroy()
                                } catch (e: Exception) {
                                    // Cleanup failures are ignored.
                                }
                                pending?.finish("ad_expired")
                            }
                        } else {
                            // The relay is attached before show so that events raised during show
                            // reach the pool.
                            preloaded.setAdInteractionListener(InteractionRelay(pool))
                            preloaded.show(activity)
                        }
                    } catch (e: Exception) {
                        // If pool.finished is already set, nothing happens here. Otherwise the
                        // same cleanup as the expired path runs, with show_failed.
                        if (!pool.finished) {
                            pool.finished = true
                            val pending = pool.callback
                            pool.callback = null
                            val staleAd = pool.ad
                            pool.ad = null
                            try {
                                staleAd?.setAdInteractionListener(null)
                                staleAd?.destroy()
                            } catch (e2: Exception) {
                                // Cleanup failures are ignored.
                            }
                            pending?.finish("show_failed")
                        }
                    }
                }
                Unit
            }
            // Kind 16 is the Vungle counterpart of kind 14, using a hex-id pattern and its own
            // lock and locked id.
            16 -> {
                val sdk = firstArg as HexIdValidatingAdSdk
                val callback = secondArg as ResultMapper
                val context = thirdArg as Context
                if (!sdk.isPermitted()) {
                    callback(InitFailure("request_not_allowed"))
                } else {
                    val requestedAppId = sdk.appId
                    // Both conditions are read under the lock: the id must match the hex pattern
                    // and either no id is locked yet or the locked id is this one.
                    val ready = synchronized(HexIdValidatingAdSdk.lock) {
                        HexIdValidatingAdSdk.hexIdPattern.matches(requestedAppId) &&
                            (HexIdValidatingAdSdk.lockedAppId == null ||
                                HexIdValidatingAdSdk.lockedAppId == requestedAppId)
                    }
                    if (!ready) {
                        callback(InitFailure("publisher_unavailable"))
                    } else {
                        try {
                            // The GDPR status is set before any init. If that throws, only this
                            // caller gets consent_unavailable and nothing is queued.
                            VunglePrivacySettings.setGDPRStatus(false, "sampleapp-no-explicit-consent")
                        } catch (e: Exception) {
                            callback(InitFailure("consent_unavailable"))
                            return Unit
                        }
                        val vungle = VungleAds.Companion
                        // When Vungle is already initialized the caller is answered at once, with
                        // success only if the locked id is its own.
                        if (vungle.isInitialized()) {
                            callback(
                                if (HexIdValidatingAdSdk.lockedAppId == requestedAppId) InitSuccess
                                else InitFailure("publisher_mismatch")
                            )
                        } else {
                            // Callers are queued; only the first one, while initialized is false,
                            // starts a new generation and the 15,000 ms timeout.
                            sdk.pendingCallbacks.add(callback)
                            if (!sdk.initialized) {
                                sdk.initialized = true
                                val attempt = sdk.generation + 1
                                sdk.generation = attempt
                                sdk.timeoutTask = MainThread.runDelayed(
                                    15_000L,
                                    VungleInitAction(sdk, attempt, 0)
                                )
                                try {
                                    // The id is checked again under the lock and reserved before
                                    // init, so two sdk instances cannot both lock different ids.
                                    val reserved = synchronized(HexIdValidatingAdSdk.lock) {
                                        if (
                                            sdk.appId != requestedAppId ||
                                            (
                                                HexIdValidatingAdSdk.lockedAppId != null &&
                                                    HexIdValidatingAdSdk.lockedAppId != requestedAppId
                                                )
                                        ) {
                                            false
                                        } else {
                                            HexIdValidatingAdSdk.lockedAppId = requestedAppId
                                            true
                                        }
                                    }
                                    if (!reserved) {
                                        sdk.completePending(InitFailure("configuration_changed"))
                                    } else {
                                        val applicationContext = context.applicationContext
                                        vungle.init(
                                            applicationContext,
                                            requestedAppId,
                                            VungleInitListener(sdk, attempt)
                                        )
                                    }
                                } catch (e: Exception) {
                                    // Exceptions fail the queue only for the current generation,
                                    // so a stale attempt does not fail callers of a newer one.
                                    if (sdk.generation == attempt) {
                                        sdk.completePending(InitFailure("initialization_failed"))
                                    }
                                }
                            }
                        }
                    }
                }
                Unit
            }
            // The three arguments are shared references, so setting completed.element here is seen
            // by every other holder of the same BooleanRef.
            17 -> {
                val completed = firstArg as kotlin.jvm.internal.Ref.BooleanRef
                val ad = secondArg as Ref.ObjectRef<VungleInterstitialAd?>
                val callback = thirdArg as (AdResult) -> Unit
                // The timeout acts only if nothing completed first. It releases the ad held in
                // ad.element, if any, before reporting load_timeout.
                if (!completed.element) {
                    completed.element = true
                    ad.element?.destroy()
                    callback(LoadFailure("load_timeout"))
                }
                Unit
            }
            // Kind 18 shows a loaded Vungle interstitial and finishes the callback at most once.
            18 -> {
                val pool = firstArg as VungleInterstitialAd
                val activity = secondArg as Activity
                val callback = thirdArg as AdCallback
                val baseAd = pool.vungleAd
                if (
                    pool.initialized ||
                    baseAd == null ||
                    !(pool.adFactory.invoke() as Boolean) ||
                    activity.isFinishing ||
                    activity.isDestroyed
                ) {
                    pool.destroy()
                    callback.finish("not_ready_or_permitted")
                } else {
                    // A canPlayAd call that throws counts as not playable, and the ad is released
                    // the same way as for a failed precondition.
                    val playable = runCatching {
                        baseAd.canPlayAd()
                    }.getOrDefault(false)
                    if (!playable) {
                        pool.destroy()
                        callback.finish("not_ready_or_permitted")
                    } else {
                        // initialized marks the ad as shown, so a later call fails the first
                        // precondition.
                        pool.initialized = true
                        pool.callback = callback
                        try {
                            baseAd.play(activity)
                        } catch (e: Exception) {
                            // The destroyed flag keeps this path from finishing twice. It detaches
                            // the listener, drops the ad and reports show_failed.
                            if (!pool.destroyed) {
                                pool.destroyed = true
                                val pending = pool.callback
                                pool.callback = null
                                pool.vungleAd?.adListener = null
                                pool.vungleAd = null
                                pending?.finish("show_failed")
                            }
                        }
                    }
                }
                Unit
            }
            // Kind 19 shows a preloaded Yandex interstitial.
            19 -> {
                val pool = firstArg as YandexInterstitialAd
                val activity = secondArg as Activity
                val callback = thirdArg as AdCallback
                val preloaded = pool.ad
                if (
                    pool.shown ||
                    preloaded == null ||
                    !(pool.permitted() as Boolean) ||
                    activity.isFinishing ||
                    activity.isDestroyed
                ) {
                    pool.destroy()
                    callback.finish("not_ready_or_permitted")
                } else {
                    // The pool gives up its reference before show; the local preloaded keeps the
                    // ad, so a later destroy on the pool does not reach it.
                    pool.shown = true
                    pool.ad = null
                    // completed is shared with the event holder, and whichever side sets it first
                    // finishes the callback.
                    val completed = kotlin.jvm.internal.Ref.BooleanRef()
                    preloaded.setAdEventListener(MultiRoleHolder(5, completed, callback, preloaded))
                    try {
                        preloaded.show(activity)
                    } catch (e: Exception) {
                        // A show exception reports show_failed only if the listener has not
                        // already completed, and it detaches the listener first.
                        if (!completed.element) {
                            completed.element = true
                            preloaded.setAdEventListener(null)
                            callback.finish("show_failed")
                        }
                    }
                }
                Unit
            }
            // Kind 20 initializes the Yandex SDK and answers through the shared pending list.
            20 -> {
                val sdk = firstArg as YandexMobileAdsAdapter
                val callback = secondArg as ResultMapper
                val context = thirdArg as Context
                if (!(sdk.permissionCheck.invoke() as Boolean)) {
                    callback(InitFailure("request_not_allowed"))
                } else try {
                    // The privacy and logging settings are applied on every permitted call, before
                    // the initSuccess check, including calls made after the SDK is up.
                    MobileAds.setUserConsent(false)
                    MobileAds.setLocationTracking(false)
                    MobileAds.setAppAdAnalyticsReporting(false)
                    MobileAds.enableLogging(sdk.enabled)
                    if (sdk.initSuccess) callback(InitSuccess) else {
                        val pending = sdk.pendingCallbacks as ArrayList<Any?>
                        pending.add(callback)
                        // Only the first caller while initializing is false starts a new attempt
                        // with a 15,000 ms timeout; later callers wait in pendingCallbacks.
                        if (!sdk.initializing) {
                            sdk.initializing = true
                            val attempt = sdk.attemptCount + 1
                            sdk.attemptCount = attempt
                            sdk.pendingInit = MainThread.runDelayed(
                                15_000L,
                                YandexInitAction(attempt, sdk, 1)
                            )
                            val applicationContext = context.applicationContext
                            MobileAds.initialize(
                                applicationContext,
                                InitializationCallback(attempt, sdk)
                            )
                        }
                    }
                } catch (e: Exception) {
                    // The callback is added only if it is not already in the list, because the
                    // exception may come after the add above. completeInit then fails everyone
                    // queued.
                    val pending = sdk.pendingCallbacks as ArrayList<Any?>
                    if (callback !in pending) pending.add(callback)
                    sdk.completeInit(InitFailure("initialization_failed"))
                }
                Unit
            }
            // Kind 21 reconciles usage with the remote snapshot. Any failure is logged with a
            // fixed message and not rethrown, so the task always ends in Unit.
            21 -> {
                val context = firstArg as Context
                val json = secondArg as JSONObject
                val snapshot = thirdArg as UsageSnapshot
                runCatching {
                    UsageTracker.applyRemote(context, json, snapshot)
                }.onFailure {
                    Log.w("ConfigApiRepository", "Usage reconciliation unavailable")
                }
                Unit
            }
            // Kind 22 applies a successful probe. The in-memory cache is set first, so it keeps
            // the new config even when saving fails and the stored copy is cleared.
            22 -> {
                val repository = firstArg as ConfigApiRepository
                val success = secondArg as ProbeSuccess
                val context = thirdArg as Context
                repository.cachedConfig = success.config
                runCatching { RemoteConfigManager.saveActiveConfig(context, success.config) }
                    .onFailure { error ->
                        Log.w("ConfigApiRepository", "Failed to persist encrypted remote config: ${error.message}")
                        RemoteConfigManager.clearActiveConfig(context)
                    }
                // The region block is cleared after success whether or not the save worked.
                RemoteConfigManager.setRegionBlocked(context, false)
                Unit
            }
            else -> {
                // Every kind not matched above lands here and is handled as a failed probe with
                // context, repository and failure in that order.
                val context = firstArg as Context
                val repository = secondArg as ConfigApiRepository
                val failure = thirdArg as ProbeFailure2

                // Any failure marks the region as blocked, whatever the reason.
                RemoteConfigManager.setRegionBlocked(context, true)

                // Only the listed verification reasons drop the cached and stored config; other
                // reasons leave both in place, though the region stays blocked.
                when (failure.reason) {
                    VerificationError.SignatureInvalid,
                    VerificationError.Revoked,
                    VerificationError.IntegrityFailed,
                    VerificationError.SigningCertInvalid,
                    VerificationError.RegionBlocked,
                    VerificationError.UnsupportedMarket,
                    VerificationError.LimitedUnknownMarket,
                    VerificationError.DecryptionFailed -> {
                        // The log code is the enum name with a prefix, so RegionBlocked is logged
                        // as remote_RegionBlocked.
                        val reasonCode = "remote_${failure.reason.name}"

                        repository.cachedConfig = null

                        RemoteConfigManager.clearActiveConfig(context)

                        Log.i(
                            "ConfigApiRepository",
                            "Invalidated remote config reason=$reasonCode"
                        )
                    }

                    else -> Unit
                }

                Unit
            }
        }
    }
}
