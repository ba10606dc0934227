/*
 * Runs one of several deferred jobs chosen by taskType, after casting the four untyped arguments
 * to the types that job expects. The jobs are: starting a VPN service session, vetting an
 * interstitial ad request into a pending session, loading interstitials through two ad SDKs,
 * checking a config payload signature, building the JSON config request body, and probing a node.
 * The casts must match taskType exactly, or invoke throws ClassCastException. The SDK-backed load
 * in type 3 schedules a type 4 TaskRunner as its own 45-second timeout, and both share a
 * BooleanRef guard so only one of them reports failure.
 */
package app.tasks2

import android.content.Context
import android.os.SystemClock
import ads.AdConfiguration
import ads.AdRequestHandle
import ads.AdSession
import ads.AdShowGate
import ads.AdSourceConfig
import ads.AdTrace
import ads.AdTracker
import ads.ConnectionState
import ads.ExpiryRunnable
import ads.InterstitialController
import ads.LoadedConfig
import ads.NodeIndex
import ads.SourceCheck
import ads2.AdResult
import ads2.HexIdValidatingAdSdk
import ads2.LoadFailure
import ads2.MainThread
import ads2.VungleInterstitialAd
import ads2.YandexMobileAdsAdapter
import app.ads.AdActionConfig
import app.ads.SourceSelectionFunction
import app.listeners.LoadListener
import com.vungle.ads.AdConfig
import com.vungle.ads.InterstitialAd
import com.vungle.ads.VungleAds
import com.vungle.ads.VunglePrivacySettings
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import java.util.Objects
import kotlin.jvm.internal.Ref
import ads.loader.StartupTask
import app.bundle.store.BundlePrefsStore
import app.codec.ProxyHandler
import app.config.CatalogDecoder
import app.config.ConfigApiRepository
import app.config.ActiveConfig
import app.config.ConfigRequest
import app.config.EncryptedPayload
import app.config.ErrorResult
import app.config.NodeConfigHolder
import app.config.NodeProbeSuccess
import app.config.NodeProbeTimeoutPolicy
import app.config.NodeProfile
import app.config.PingFailure
import app.config.PlayIntegrityVerdicts
import app.config.ProbeScope
import app.config.ProtocolCapabilities
import app.config.RemoteConfigManager
import app.config.SignatureSuccess
import app.ping.PingTester
import app.usage.UsageSnapshot
import app.xray.CandidateRouteProbe
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import org.json.JSONArray
import org.json.JSONObject
import vpn.diagnostics.ConnectionTrace

// Deferred task; taskType selects which body runs on invoke().
class TaskRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val taskType: Int
) : () -> Any? {

    /**
     * The ad and SDK arms return Unit, the signature arm returns a result object, the config arm
     * returns a UTF-8 byte array, and the probe arm returns the probe result. A bare return inside
     * an arm exits invoke with Unit.
     */
    override fun invoke(): Any? {
        return when (taskType) {
            0 -> {
            // Type 0 passes the service, active config, node profile and connection holder
            // straight to startSession and returns its result.
            ZeroPingVpnService.startSession(
                first as ZeroPingVpnService,
                second as ActiveConfig,
                third as NodeProfile,
                fourth as ConnectionHolder
            )
            }
            1 -> {
            // Type 1 receives the requested action name, the controller, the request's finish
            // token and an optional callback that runs on every skip.
            val requestedAction = first as String
            val controller = second as InterstitialController
            val finish = third as String
            val onConfigRefreshFailure = fourth as (() -> Unit)?

                val action = if (requestedAction == "disconnect_success") {
            "disconnect-success"
                } else {
            // Only the underscore spelling of disconnect success is rewritten to the hyphenated
            // name; any other action passes through unchanged.
            requestedAction
                }
                val configState = controller.currentConfigState
                // This trace is built once and passed to every skip report, the policy event,
                // source logging and the session.
                val placement = AdTrace(action, configState)

                // Each rejection below follows one pattern: report the skip with its reason at
                // stage candidate_check, run the callback through runSafely, and return Unit
                // without touching pendingCandidate. Because the checks run in a fixed order, the
                // first failing check decides the reported reason.
                if (action !in AdTracker.trackedEvents) {
                    controller.reportSkip(action, "unsupported_action", placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }
                // The request still belongs to the current lifecycle only if finish is non-blank
                // and equals lastPlacement. Launch and backstage actions may instead match the
                // host's connection token.
                val sameRequestLifecycle = !finish.isBlank() && (finish == controller.lastPlacement ||
                    (action in InterstitialController.MANUAL_ONLY_ACTIONS &&
                        finish == controller.entitlementState.connectionToken))
                // Whenever the connection token is set, finish must equal it, even if it already
                // matched lastPlacement.
                if (!sameRequestLifecycle || !controller.entitlementState.connectionToken.isBlank() &&
                    finish != controller.entitlementState.connectionToken
                ) {
                    // A blank finish is skipped here. With finish "abc", lastPlacement "abc" and
                    // connectionToken "xyz", the first test passes but the token test fails, so
                    // the request is skipped as session_changed.
                    controller.reportSkip(action, "session_changed", placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }
                // The action's own config must exist and have at least one source group, and the
                // whole config must have some enabled action.
                val types = controller.currentConfigState.actions[action] as AdActionConfig?
                if (!controller.currentConfigState.hasEnabledAction() || types == null || types.groups.isEmpty()) {
                    controller.reportSkip(action, "policy_disabled", placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }
                // Only one candidate may exist at a time, and none may be created while an ad is
                // showing.
                if (controller.activeShow != null || controller.pendingCandidate != null) {
                    controller.reportSkip(action, "ad_busy", placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }
                val state = controller.entitlementState
                val isGatedType = action in InterstitialController.PRELOAD_MANUAL_ACTIONS
                // The entitlement checks are ordered. For example, an unknown premium state
                // together with a region block reports entitlement_unknown, because the first true
                // branch wins.
                val stateBlock = when {
                    !state.premiumKnown -> "entitlement_unknown"
                    state.premium -> "premium_active"
                    state.regionBlocked -> "region_blocked"
                    !state.foreground -> "background"
                    state.connection == ConnectionState.CONNECTING ||
                        state.connection == ConnectionState.VERIFYING ||
                        state.connection == ConnectionState.DISCONNECTING -> "connection_in_progress"
                    state.connection == ConnectionState.UNKNOWN -> "connection_unknown"
                    state.connection == ConnectionState.FAILED -> "recent_connect_failed"
                    else -> null
                }
                // The frequency gate is consulted only when no entitlement or connection state
                // blocked the request.
                val blockReason = stateBlock
                    ?: AdShowGate.getBlockReasonNow(controller.frequencyTracker, false, isGatedType, 2)
                if (blockReason != null) {
                    controller.reportSkip(action, blockReason, placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }
                // A false result from checkCanShow(false) is reported as modal_busy.
                if (!controller.checkCanShow(false)) {
                    controller.reportSkip(action, "modal_busy", placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }
                val connectionNow = controller.entitlementState.connection
                // Connect actions need CONNECTED, disconnect actions need DISCONNECTED, and
                // manual-only actions accept either. A tracked action in none of these sets is
                // skipped as connection_changed.
                val policyTimingOk = when {
                    action in InterstitialController.CONNECT_ACTIONS -> connectionNow == ConnectionState.CONNECTED
                    action in InterstitialController.DISCONNECT_ACTIONS ->
                        connectionNow == ConnectionState.DISCONNECTED
                    action in InterstitialController.MANUAL_ONLY_ACTIONS ->
                        connectionNow == ConnectionState.DISCONNECTED || connectionNow == ConnectionState.CONNECTED
                    else -> false
                }
                if (!policyTimingOk) {
                    controller.reportSkip(action, "connection_changed", placement, "candidate_check")
                    InterstitialController.runSafely(onConfigRefreshFailure)
                    return Unit
                }

                // now is read once, so the creation time and the expiry share the same base.
                val now = SystemClock.elapsedRealtime()
                val preloaded = controller.pendingLoad
                controller.dismissedRecently = false

                // Connect actions get a creation time no earlier than retryDelayMs plus 1000. With
                // now 5000 and retryDelayMs 9000 it is 10000; with now 20000 it stays 20000.
                val policyCreatedAt = if (action in InterstitialController.CONNECT_ACTIONS) {
                    maxOf(now, controller.retryDelayMs + 1000L)
                } else {
                    now
                }
                // The expiry is now plus 30,000 ms for connect actions and now plus 10,000 ms
                // otherwise, so a connect candidate at now 5000 expires at 35000.
                val session = AdSession(
                    types,
                    controller.currentConfigState,
                    finish,
                    controller.entitlementState.lifecycleToken,
                    controller.sessionId,
                    policyCreatedAt,
                    now + (if (action in InterstitialController.CONNECT_ACTIONS) 30_000L else 10_000L),
                    false,
                    null,
                    onConfigRefreshFailure,
                    placement
                )
                // The candidate is registered before the event and the watchdog, so any request
                // arriving later sees ad_busy.
                controller.pendingCandidate = session

                controller.reportEvent(
                    "ad_policy_decision",
                    action,
                    null,
                    mapOf(
                        Pair("ad_decision", "candidate"),
                        Pair("ad_stage", "candidate")
                    ),
                    placement
                )

                // The watchdog is stored on the session and posted on the main handler. Its delay
                // is clamped at zero, so with expiresAt 10000 and a clock of 10005 it runs at
                // once.
                val watchdog = ExpiryRunnable(controller, session)
                session.expiryTask = watchdog
                val delay = session.expiresAt - SystemClock.elapsedRealtime()
                controller.mainHandler.postDelayed(watchdog, if (delay < 0L) 0L else delay)

                // Loads that are already in flight are reused only when a preload exists and is not
                // cancelled. Otherwise nodeSnapshot stays null.
                var preresolvedCandidateTask: NodeIndex? = null
                // preloaded was read before cancelPreload, so its request ids can still be matched
                // here.
                if (preloaded != null) {
                    val scheduler = controller.adRequester
                    val currentConfig = controller.currentConfigState
                    val attemptSelectionOnce = SourceCheck(0, session, controller)
                    if (!preloaded.cancelled) {
                        val loadGroup = AdRequestHandle()
                        val pendingLoads = LinkedHashMap<String, LoadedConfig>()
                        // Every source from every group is scanned in order and looked up by its
                        // slot key; slots with no active load are skipped.
                        for (item in types.groups.flatten()) {
                            val entry = item as AdSourceConfig
                            val key = entry.slot.buildKey()
                            val load = scheduler.loadingAds[key] ?: continue
                            // A load is not reused if it was already shown, was built for another
                            // config revision, or belongs to a different slot.
                            if (load.isShown ||
                                load.trace.config.revision != currentConfig.revision ||
                                load.source.slot != entry.slot
                            ) {
                                continue
                            }
                            val requestIds = preloaded.requestIds[key]
                            if (requestIds == null || requestIds.isEmpty()) continue
                            // Only reuse a load that already holds one of the preloaded request ids.
                            if (requestIds.none { load.extras.containsKey(it) }) continue
                            // With recheck set to true, attemptSelectionOnce returns a skip reason
                            // string, or null when the source may be used.
                            val skipReason = attemptSelectionOnce(entry, true) as String?
                            if (skipReason != null) {
                                scheduler.logSourceSkipped(placement, entry, skipReason, "source_selection")
                                continue
                            }
                            // The load's selector is replaced, so its completion is checked against
                            // this session.
                            load.sourceSelector = SourceSelectionFunction({ source, recheck -> attemptSelectionOnce(source, recheck) as String? }, scheduler, placement, 0)
                            // Each reused load gets its own LoadedConfig, completed by the
                            // attached listener. The listener's cancel action is collected in
                            // loadGroup so the whole group can be cancelled together.
                            val sourceLoad = LoadedConfig()
                            pendingLoads[key] = sourceLoad
                            loadGroup.cancelActions
                                .add(scheduler.attachListener(load, loadGroup, sourceLoad::complete))
                            // The reuse is logged with the reason reuse_loading and the load's
                            // identity.
                            scheduler.logSourceSelected(placement, entry, "reuse_loading", load.loadIdentity)
                        }
                        // A NodeIndex is created only when at least one load was reused.
                        if (pendingLoads.isNotEmpty()) {
                            preresolvedCandidateTask = NodeIndex(loadGroup, pendingLoads)
                        }
                    }
                }
                // nodeSnapshot stays null when there was no usable preload or no load matched.
                session.nodeSnapshot = preresolvedCandidateTask

                // The preload is cancelled before processCandidate runs.
                controller.cancelPreload()
                // processCandidate runs only after the session, its watchdog and its snapshot are
                // all set up and the preload is cancelled.
                controller.processCandidate()
                Unit
            }
            2 -> {
            // Type 2 loads an interstitial through the InterstitialAd SDK class, wrapped by
            // HexIdValidatingAdSdk, and reports failures through onFailure.
            val n = first as HexIdValidatingAdSdk
            val onFailure = second as (AdResult) -> Unit
            val appId = third as String
            val context = fourth as Context

                // Loading needs permission, an initialized SDK, and an adapter appId equal to
                // lockedAppId; otherwise it fails before anything is created.
                if (!n.isPermitted() || !VungleAds.isInitialized() || n.appId != HexIdValidatingAdSdk.lockedAppId) {
                    onFailure(LoadFailure("not_initialized_or_permitted"))
                    return Unit
                }

            // The unit id is trimmed before the pattern check and used trimmed afterwards, so " ID
            // " is checked and loaded as "ID".
            val trimmed = appId.trim()
            if (!HexIdValidatingAdSdk.appIdPattern.matches(trimmed)) {
                    onFailure(LoadFailure("invalid_unit"))
                    return Unit
                }

                try {
                    // The consent status is set to false before the ad is created. If setting it
                    // throws, loading is abandoned with consent_unavailable.
                    VunglePrivacySettings.setGDPRStatus(false, "examplevpn-no-explicit-consent")
                } catch (_: Exception) {
                    onFailure(LoadFailure("consent_unavailable"))
                    return Unit
                }

            // The ad holder and the guard are passed to both the 45-second timeout task and the
            // load listener.
            val adRef = Ref.ObjectRef<VungleInterstitialAd?>()
                val guardHandled = Ref.BooleanRef()
                // The timeout is scheduled before the ad is constructed, so construction time
                // counts against the 45 seconds.
                val timeoutRunnable = MainThread.runDelayed(
                    45000L,
                    CapturedTask(17, guardHandled, adRef, onFailure)
                )

                try {
                    // The ad is built with the application context rather than the given context,
                    // and its back button is enabled at once.
                    val ad = InterstitialAd(context.applicationContext, trimmed, AdConfig().apply {
                        setBackButtonImmediatelyEnabled(true)
                    })
                    val wrapper = VungleInterstitialAd(ad, n::isPermitted)
                    adRef.element = wrapper
                    // The listener is attached before load() is called, so no load callback can be
                    // missed.
                    ad.adListener = LoadListener(guardHandled, wrapper, timeoutRunnable, n, onFailure, 6)
                    ad.load()
                } catch (_: Exception) {
                    // On an exception, the wrapper is destroyed if it was already built, and the
                    // failure goes through deliverAdResult together with the guard and the timeout
                    // handle.
                    adRef.element?.destroy()
                    HexIdValidatingAdSdk.deliverAdResult(
                        guardHandled,
                        timeoutRunnable,
                        n,
                        onFailure,
                        LoadFailure("load_failed")
                    )
                }
                Unit
            }
            3 -> {
            // Type 3 loads an interstitial through InterstitialAdLoader on YandexMobileAdsAdapter.
            val n = first as YandexMobileAdsAdapter
            val onFailure = second as (AdResult) -> Unit
            val appId = third as String
            val context = fourth as Context
            // The adapter's initSuccess, listeners set and enabled flag are read once; enabled
            // selects test mode.
            val engineLive = n.initSuccess
            val listeners = n.listeners as LinkedHashSet<Any?>
            val testMode = n.enabled
                // Loading also needs the adapter's permissionCheck to return true.
                if (!engineLive || !(n.permissionCheck.invoke() as Boolean)) {
                    onFailure(LoadFailure("not_initialized_or_permitted"))
                    return Unit
                }
                // Test mode replaces appId with a fixed demo unit; otherwise the trimmed appId is
                // used.
                val unit = if (testMode) {
                    "demo-interstitial-yandex"
                } else {
                    appId.trim()
                }
                // An empty unit is rejected. Outside test mode, a unit starting with demo in any
                // case is rejected too, so " DemoX " becomes "DemoX" and fails as
                // invalid_or_test_unit.
                if (unit.isEmpty() || !testMode && unit.startsWith("demo", ignoreCase = true)) {
                    onFailure(LoadFailure("invalid_or_test_unit"))
                    return Unit
                }
            val loaderRef = Ref.ObjectRef<InterstitialAdLoader?>()
                val guardHandled = Ref.BooleanRef()
                // The timeout is a type 4 TaskRunner that captures the same guard, loader holder,
                // callback and adapter.
                val handle = MainThread.runDelayed(
                    45000L,
                    TaskRunner(guardHandled, loaderRef, onFailure, n, 4)
                )
                try {
                    val loader = InterstitialAdLoader(Objects.requireNonNull(context.applicationContext))
                    loaderRef.element = loader
                    // The loader is kept in the adapter's listeners set while loading; the failure
                    // path and the timeout remove it.
                    listeners.add(loader)
                    loader.loadAd(
                        AdRequest.Builder(unit).build(),
                        LoadListener(guardHandled, handle, n, loader, onFailure, 7)
                    )
                } catch (_: Exception) {
                    // On an exception, the timeout is cancelled first, then the loader is detached
                    // and cancelled with its errors ignored.
                    MainThread.removeCallbacks(handle)
                    loaderRef.element?.let {
                        listeners.remove(it)
                        try {
                            it.cancelLoading()
                        } catch (_: Exception) {
                        }
                    }
                    // The guard is set before onFailure is called, so a timeout that is already
                    // running cannot report a second failure.
                    if (!guardHandled.element) {
                        guardHandled.element = true
                        onFailure(LoadFailure("load_failed"))
                    }
                }
                Unit
            }
            4 -> {
            // Type 4 is the load timeout scheduled by type 3.
            val done = first as Ref.BooleanRef
            val loader = second as Ref.ObjectRef<InterstitialAdLoader?>
            val onFailure = third as (AdResult) -> Unit
            val n = fourth as YandexMobileAdsAdapter
                // It acts only if nothing has set the guard yet; otherwise it does nothing. It
                // detaches and cancels the loader before reporting load_timeout.
                if (!done.element) {
                    done.element = true
                    loader.element?.let { l ->
                        n.listeners.remove(l)
                        try {
                            l.cancelLoading()
                        } catch (_: Exception) {
                        }
                    }
                    onFailure(LoadFailure("load_timeout"))
                }
                Unit
            }
            5 -> {
            // Type 5 checks the signature of an encrypted config payload against the verifier's
            // stored keys.
            val n = first as ConfigApiRepository
            val encoded = second as EncryptedPayload
            val signature = third as String?
            val keyId = fourth as String?
                val keyStore = n.signatureVerifier
                val payload = encoded.bytes
                // A null or blank signature fails before any key is looked at.
                if (signature.isNullOrBlank()) {
                    return ErrorResult("missing_signature")
                }
                // An empty key map fails as missing_public_key, before keyId is used.
                if ((keyStore.value as Map<*, *>).isEmpty()) {
                    return ErrorResult("missing_public_key")
                }
                // A null key list for keyId fails as unknown_signature_key_id.
                val rotatedKeys = keyStore.getKeyList(keyId) ?: return ErrorResult("unknown_signature_key_id")
                // Any listed key that verifies is enough, and the search stops at the first match.
                // With two rotated keys where only the second matches, the result is
                // SignatureSuccess; if none match it is signature_mismatch.
                rotatedKeys.any {
                    ProxyHandler.verifySignature(payload, signature, it as String)
                }.let { signatureValid -> if (signatureValid) SignatureSuccess.INSTANCE else ErrorResult("signature_mismatch") }
            }
            6 -> {
            // Type 6 builds the config request body and returns it as UTF-8 JSON bytes.
            val n = first as ConfigApiRepository
            val context = second as Context
            val payload = third as ConfigRequest
            val settings = fourth as UsageSnapshot

                // Integrity verdicts are fetched in a timed step and may be null. The object below
                // lists only profiles that collectCapabilities reports, with duplicates removed
                // and sorted: [b, z, a, b] with capabilities {a, b} gives [a, b]. market_iso is
                // omitted when blank.
                val verdicts = ConnectionTrace.timed(
                    "config_play_integrity",
                    "",
                    StartupTask(context, 8)
                ) as PlayIntegrityVerdicts?
                val ConnectionTypeNone = JSONObject()
                    .put("product", payload.product)
                    .put("platform", payload.platform)
                    .put("app_version", payload.appVersion)
                    .put("outbound_schema", 1)
                    .apply { putOptional(this, "market_iso", payload.marketIso) }
                    .put("device_token", payload.deviceToken)
                    .put("supported_transports", JSONArray(payload.supportedTransports))
                    .put(
                        "supported_profiles",
                        JSONArray(
                            payload.supportedProfiles
                                .filter { ProtocolCapabilities.collectCapabilities().contains(it) }
                                .toSet()
                                .sorted()
                        )
                    )
                // The integrity object is added only if at least one signal or the verdicts are
                // present.
                val integrity = payload.integritySignals
                if (!integrity.packageName.isBlank() || integrity.signingCertSha256.isNotEmpty() ||
                    !integrity.installerPackageName.isBlank() || integrity.debuggable != null ||
                    integrity.appVersionCode != null || integrity.targetSdkVersion != null || verdicts != null
                ) {
                    // The first certificate digest goes under signing_cert_sha256, and an empty
                    // list leaves that key out.
                    val integrityJson = JSONObject()
                        .apply { putOptional(this, "package_name", integrity.packageName) }
                        .apply { putOptional(this, "signing_cert_sha256", integrity.signingCertSha256.firstOrNull().orEmpty()) }
                    // With two digests, the first is written on its own and both are written in
                    // the list.
                    if (integrity.signingCertSha256.size > 1) integrityJson.put("signing_cert_sha256_list", JSONArray(integrity.signingCertSha256))
                    integrityJson.apply { putOptional(this, "installer_package", integrity.installerPackageName) }
                    // The nullable numeric and boolean fields are written only when they are
                    // non-null.
                    integrity.debuggable?.let { integrityJson.put("debuggable", it) }
                    integrity.appVersionCode?.let { integrityJson.put("app_version_code", it) }
                    integrity.targetSdkVersion?.let { integrityJson.put("target_sdk", it) }
                    // Blank verdict strings are omitted, and the device verdicts array is written
                    // only when it is non-empty.
                    verdicts?.let { pi ->
                        integrityJson
                            .apply { putOptional(this, "app_recognition_verdict", pi.appRecognitionVerdict) }
                            .apply {
                                if (pi.deviceRecognitionVerdicts.isNotEmpty()) {
                                    integrityJson.put(
                                        "device_recognition_verdicts",
                                        JSONArray().apply { pi.deviceRecognitionVerdicts.forEach { put(it) } }
                                    )
                                }
                            }
                            .apply { putOptional(this, "app_licensing_verdict", pi.appLicensingVerdict) }
                    }
                    ConnectionTypeNone.put("integrity", integrityJson)
                }
                // install_key is added only if at least one of its three fields is non-blank, and
                // inside it each blank field is left out.
                payload.installKey.let { key ->
                    if (!key.installKeyId.isBlank() || !key.publicKeyAlg.isBlank() || !key.publicKeySpkiBase64.isBlank()) {
                        ConnectionTypeNone.put(
                            "install_key",
                            JSONObject()
                                .apply { putOptional(this, "install_key_id", key.installKeyId) }
                                .apply { putOptional(this, "public_key_alg", key.publicKeyAlg) }
                                .apply { putOptional(this, "public_key_spki_base64", key.publicKeySpkiBase64) }
                        )
                    }
                }
                // The usage fields are added unconditionally, last, before the object is
                // serialized.
                ConnectionTypeNone
                .put("firstopen", settings.firstOpen)
                .put("trafficTotal", settings.trafficTotal)
                .put("usageInstallId", settings.installId)
                .put("usageLocalBytes", settings.localBytes)
                    .toString()
                    .toByteArray(Charsets.UTF_8)
            }
            else -> {
            // Any taskType outside 0 to 6 probes a node with the given profile and scope.
            val n = first as BundlePrefsStore
            val pingFn = second as NodeProfile
            val node = third as ProbeScope
            val cfg = fourth as NodeConfigHolder
                // A custom probe is used when present. Otherwise the node's miner type chooses the
                // probe: 1 fetches the node state over HTTP, 2 fetches it through the Xray core
                // (without a Context RemoteConfigManager reports it missing), and any other value
                // uses a TCP probe.
                val testFn = n.cache as CatalogDecoder? ?: run {
                // The timeouts come from the owner policy, and each probe kind uses its own
                // timeout.
                val timeouts = n.owner as NodeProbeTimeoutPolicy
                when (pingFn.minerType) {
                    1 -> PingTester(timeouts.directStateTimeoutMs, 12)
                    // For minerType 2 without a Context, the RemoteConfigManager object becomes
                    // the probe.
                    2 -> (n.key as Context?)?.let { ctx ->
                        CandidateRouteProbe(ctx, n.defaults as () -> Any?, timeouts.candidateRouteStateTimeoutMs)
                    } ?: RemoteConfigManager
                    else -> PingTester(timeouts.nativeTcpTimeoutMs, 13)
                }
            }
                // A success or failure result is copied with cfg as its executionSnapshot; any
                // other result is returned unchanged.
                val probeResult = testFn.decode(pingFn, node)
                val pingResult = when (probeResult) {
                    is NodeProbeSuccess -> probeResult.copy(executionSnapshot = cfg)
                    is PingFailure -> probeResult.copy(executionSnapshot = cfg)
                    else -> probeResult
                }
                // Each probe logs the node id and whether it succeeded.
                ConnectionTrace.log("ping_result", "node=${pingFn.id} success=${pingResult is NodeProbeSuccess}")
                pingResult
            }
        }
    }
}

/** Puts the value unless it is null or blank. */
private fun putOptional(json: JSONObject, key: String, value: String?) {
    // Whitespace-only values count as blank and are skipped as well.
    if (!value.isNullOrBlank()) json.put(key, value)
}
