/*
 * One SettingsRowAction type runs unrelated deferred jobs, choosing the job by kind and casting
 * the four untyped captured values to whatever that job needs. The jobs are: forwarding a
 * verification result, gating an interstitial and opening its show session, loading Vungle or
 * Yandex interstitials under a 45-second timeout, checking a payload signature, building an
 * attestation request body, and probing a node. Kind 4 schedules a new TaskDispatcher of kind 5 as
 * its own timeout, and the two share a settled flag and a loader reference, so one result is
 * reported per load. Values must be captured in the exact positional order the chosen branch casts
 * them. The result type differs by branch: Unit, a signature result, a UTF-8 byte array, a ping
 * result, or null.
 */
package app.vpn

import android.content.Context
import android.os.SystemClock
import app.actions.SettingsRowAction
import app.ads.AdConfig2
import app.ads.ConnectionState
import app.ads.DecisionFunction
import app.ads.InterstitialAdManager
import app.ads.PendingShowState
import app.ads.PoolSnapshot
import app.ads.ShowSession
import app.ads.SourceSelectionFunction
import app.ads.TimeoutRunnable
import app.config2.ActiveConfig
import app.config2.AppEventHandler
import app.config2.AttestationRequest
import app.config2.IntegrityVerifier
import app.config2.NodeProfile
import app.config2.ObservabilityContext
import app.config2.PingFailure
import app.config2.PingSuccess
import app.config2.PingTarget
import app.config2.PlayIntegrityResult
import app.config2.ProbeTimeouts
import app.config2.Prober
import app.config2.SignatureFailure
import app.config2.SignatureValid
import app.config2.SignedPayload
import app.config2.TransportRules
import app.config2.UnavailableProber
import app.diagnostics.DiagnosticsStore
import app.dispatch3.MainActivityPairCallback
import app.listeners.AdLoadListener
import app.ping.ProbeFactory
import app.probe.TimedProber
import app.stats.InstallStats
import app.threads.ThreadNameFunction
import ads.adapters.FailureText
import ads.adapters.TimeoutHelper
import ads.adapters.VungleInterstitialAdapter
import ads.adapters.VungleManager
import ads.adapters.YandexAdapter
import ads.core.TaskAdapter
import ads.loader.ErrorReporter
import ads.loader.StartupTask
import ads.loader.SwitchCallback
import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.v0_2
import com.google.android.gms.internal.measurement.me
import com.vungle.ads.AdConfig
import com.vungle.ads.InterstitialAd
import com.vungle.ads.VungleAds
import com.vungle.ads.VunglePrivacySettings
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import java.util.Objects
import yads.kq4
import yads.m4_2
import yads.y05
import yads.zq

/** Runs one of several deferred tasks, selected by [kind], on the four captured values. */
class TaskDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : SettingsRowAction {
    /**
     * Casts happen at the start of each branch, so a kind built with values in the wrong order or
     * of the wrong type throws ClassCastException at once. Whatever the chosen branch evaluates to
     * is returned unchanged, so callers must know which kind they built to interpret the result.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // The four values go to the service's verification completion unchanged, and its
            // return value becomes this call's result.
            0 -> ZeroPingVpnService.completeVerificationCallback(
                first as ZeroPingVpnService,
                second as ConnectAttemptRoute,
                third as ActiveConfig,
                fourth as VerificationResult
            )
            1 -> zq.a(first as Context, second as m4_2, third as kq4, fourth as y05)
            // Decides whether an interstitial may be shown for a stage. When every gate passes it
            // opens a ShowSession. Each skip path reports a policy skip with its reason and then
            // runs the callback through runSafely, so a rejected request still continues the
            // caller's flow.
            2 -> {
                val action = first as String
                val manager = second as InterstitialAdManager
                val placement = third as String
                val callback = fourth as SettingsRowAction
                // Only "disconnect_success" is renamed, to "disconnect-success". Any other action
                // is used verbatim as the stage, so allStages and the policies map must be keyed
                // by the hyphenated form.
                val stage = if (action == "disconnect_success") "disconnect-success" else action
                val config = manager.adConfig
                val stageConfig = v0_2(stage, config)
                // Gates run in a fixed order: stage support, session match, policy, busy,
                // entitlement or frequency, modal, connection. Only the first failing gate's
                // reason is reported.
                if (stage !in InterstitialAdManager.allStages) {
                    manager.reportPolicySkip(stage, "unsupported_action", stageConfig, "candidate_check")
                    InterstitialAdManager.runSafely(callback)
                } else if (placement.isBlank() || (placement != manager.currentPlacement && !(stage in InterstitialAdManager.startStages && placement == manager.adState.connectionToken)) || (!manager.adState.connectionToken.isBlank() && placement != manager.adState.connectionToken)) {
                    // Reached when the placement is blank or differs from currentPlacement (unless
                    // it is a start stage whose placement equals the connection token). It is also
                    // reached when a non-blank connection token differs from the placement.
                    // Example: with connectionToken "A" and currentPlacement "B", placement "B"
                    // lands here because the token check still applies.
                    manager.reportPolicySkip(stage, "session_changed", stageConfig, "candidate_check")
                    InterstitialAdManager.runSafely(callback)
                } else {
                    // A missing policy entry for the stage is treated the same as a policy with an
                    // empty group list: both are reported as policy_disabled.
                    val policy = manager.adConfig.policies[stage]
                    if (!manager.adConfig.isEnabled() || policy == null || policy.groups.isEmpty()) {
                        manager.reportPolicySkip(stage, "policy_disabled", stageConfig, "candidate_check")
                        InterstitialAdManager.runSafely(callback)
                    } else if (manager.pendingCandidate != null || manager.activeShow != null) {
                        // Only one candidate or active show may exist at a time. A request
                        // arriving while either is set is skipped, not queued.
                        manager.reportPolicySkip(stage, "ad_busy", stageConfig, "candidate_check")
                        InterstitialAdManager.runSafely(callback)
                    } else {
                        // Tells the frequency controller whether this stage counts toward its
                        // tracked limits.
                        val trackedStage = stage in InterstitialAdManager.trackedStages
                        // The first matching condition wins, so premiumKnown is checked before
                        // premium and region. An unknown entitlement therefore blocks even when
                        // every other flag would allow a show.
                        val entitlementDecision = when {
                            !manager.adState.premiumKnown -> "entitlement_unknown"
                            manager.adState.premium -> "premium_active"
                            manager.adState.regionBlocked -> "region_blocked"
                            !manager.adState.foreground -> "background"
                            // Transitional connection states block the show. CONNECTED and
                            // DISCONNECTED fall through to null here and are matched against the
                            // stage further down.
                            manager.adState.connection == ConnectionState.CONNECTING ||
                                manager.adState.connection == ConnectionState.VERIFYING ||
                                manager.adState.connection == ConnectionState.DISCONNECTING -> "connection_in_progress"
                            manager.adState.connection == ConnectionState.UNKNOWN -> "connection_unknown"
                            manager.adState.connection == ConnectionState.FAILED -> "recent_connect_failed"
                            else -> null
                        }
                        // The frequency controller is asked only when no entitlement or state
                        // reason applied, so at most one reason is ever reported per request.
                        val blockReason = entitlementDecision
                            ?: manager.frequencyController.blockReason(trackedStage = trackedStage)
                        when {
                            blockReason != null -> {
                                manager.reportPolicySkip(stage, blockReason, stageConfig, "candidate_check")
                                InterstitialAdManager.runSafely(callback)
                            }
                            !manager.canShowModal(false) -> {
                                manager.reportPolicySkip(stage, "modal_busy", stageConfig, "candidate_check")
                                InterstitialAdManager.runSafely(callback)
                            }
                            // The connection must match the stage family. Post-connect stages need
                            // CONNECTED, disconnect stages need DISCONNECTED, and start stages
                            // accept either settled state. A stage that is in none of these sets
                            // always fails this check, and a stage in several uses the first
                            // family tested.
                            !(if (stage in InterstitialAdManager.postConnectStages) {
                                manager.adState.connection == ConnectionState.CONNECTED
                            } else if (stage in InterstitialAdManager.disconnectStages) {
                                manager.adState.connection == ConnectionState.DISCONNECTED
                            } else {
                                stage in InterstitialAdManager.startStages &&
                                    (manager.adState.connection == ConnectionState.DISCONNECTED ||
                                        manager.adState.connection == ConnectionState.CONNECTED)
                            }) -> {
                                manager.reportPolicySkip(stage, "connection_changed", stageConfig, "candidate_check")
                                InterstitialAdManager.runSafely(callback)
                            }
                            else -> {
                                // Success path: build and register the session, arm its expiry,
                                // try to reuse loads the generation already tracks, then refresh
                                // and schedule.
                                val now = SystemClock.elapsedRealtime()
                                val preLoadSnapshot = manager.pendingLoad
                                manager.sessionClosed = false
                                // Post-connect shows start no earlier than one second after
                                // lastRetryTime. Example: now=5000 with lastRetryTime=4500 gives
                                // startedAtMs=5500, while lastRetryTime=3000 leaves it at 5000.
                                val showStartedAt = if (stage in InterstitialAdManager.postConnectStages) {
                                    maxOf(now, manager.lastRetryTime + 1000L)
                                } else {
                                    now
                                }
                                // The deadline counts from now, not from showStartedAt. It is 30 s
                                // for post-connect stages and 10 s otherwise, so a pushed-back
                                // start leaves less time before expiry.
                                val session = ShowSession(
                                    policy = policy,
                                    config = manager.adConfig,
                                    placement = placement,
                                    generationToken = manager.adState.lifecycleToken,
                                    loadGeneration = manager.loadGeneration,
                                    startedAtMs = showStartedAt,
                                    deadlineMillis = now + if (stage in InterstitialAdManager.postConnectStages) 30000L else 10000L,
                                    callback = callback,
                                    stageConfig = stageConfig
                                )
                                // Once activeShow is set, the busy gate above rejects any
                                // overlapping request until the session is cleared.
                                manager.activeShow = session
                                manager.reportAdEvent("ad_policy_decision", stage, details = mapOf("ad_decision" to "candidate", "ad_stage" to "candidate"), stageConfig = stageConfig)
                                val expiry = TimeoutRunnable(manager, session)
                                session.expiryTask = expiry
                                // The delay is recomputed from the clock at posting time and
                                // clamped at zero. Example: a deadline of 15000 with the clock at
                                // 15020 posts the expiry immediately.
                                manager.mainHandler.postDelayed(expiry, maxOf(0L, session.deadlineMillis - SystemClock.elapsedRealtime()))
                                val poolSnapshot: PoolSnapshot?
                                if (preLoadSnapshot != null) {
                                    val workerGeneration = manager.requestBuilder
                                    val workerConfig = manager.adConfig
                                    // Invoked per source with (source, true); a returned string is
                                    // a skip reason, and null means the source may be reused for
                                    // this session.
                                    val role = DecisionFunction(0, session, manager)
                                    if (!preLoadSnapshot.c) {
                                        var tokens = nf(9)
                                        val activeSources = LinkedHashMap<String, PendingShowState>()
                                        // Iterates over a copy of the policy's groups. A source
                                        // qualifies only if it has a load state under its cache
                                        // key that is open, belongs to the current config id and
                                        // still holds the same unit.
                                        for (source in ArrayList(policy.groups)) {
                                            val key = source.unit.cacheKey()
                                            val state = workerGeneration.loadStates[key] ?: continue
                                            if (state.closed || (state.owner.config as AdConfig2).id != workerConfig.id || state.slot.unit != source.unit) {
                                                continue
                                            }
                                            // True only if some token in the set looked up for
                                            // this key is also a key of state.loadedTokens. An
                                            // absent or empty set leaves it false and skips the
                                            // source.
                                            var hasPreloadToken = false
                                            val preloadTokens = (preLoadSnapshot.e as LinkedHashMap<*, *>)[key] as Set<*>?
                                            if (preloadTokens != null && preloadTokens.isNotEmpty()) {
                                                val iterator = preloadTokens.iterator()
                                                while (true) {
                                                    if (!iterator.hasNext()) {
                                                        hasPreloadToken = false
                                                        break
                                                    }
                                                    // Each token is converted to Long before the lookup,
                                                    // so any Number type in the set matches a
                                                    // loadedTokens key of equal value.
                                                    val preLoadTokenNumber = (iterator.next() as Number).toLong()
                                                    if (state.loadedTokens.containsKey(preLoadTokenNumber)) {
                                                        hasPreloadToken = true
                                                        break
                                                    }
                                                    hasPreloadToken = false
                                                }
                                            }
                                            if (!hasPreloadToken) {
                                                continue
                                            }

                                            // A non-null reason is reported as a source_selection
                                            // skip, and the source is left unattached.
                                            val reused = role.invoke(source, true) as String?
                                            if (reused != null) {
                                                workerGeneration.reportSelectionSkip(stageConfig, source, reused, "source_selection")
                                                continue
                                            }
                                            // The state's selection hook is bound to this
                                            // session's decision function before attaching, so it
                                            // is in place once attach runs.
                                            state.onSourceSelected = SourceSelectionFunction(role, workerGeneration, stageConfig, 0)
                                            // Each reused source gets its own PendingShowState,
                                            // stored by cache key. Its two-boolean complete method
                                            // is passed to attach as the callback.
                                            val poolHandoff = PendingShowState()
                                            activeSources[key] = poolHandoff
                                            val topDownTokens = tokens
                                            // Every registration returned by attach is appended to
                                            // the same tokens object. That object, together with
                                            // activeSources, forms the PoolSnapshot.
                                            val poolRegistration = workerGeneration.attach(
                                                state,
                                                topDownTokens,
                                                MainActivityPairCallback(2, poolHandoff, PendingShowState::class.java, "complete", "complete(ZZ)V", 0, 2)
                                            )
                                            tokens = topDownTokens
                                            (topDownTokens.d as ArrayList<Any?>).add(poolRegistration)
                                            workerGeneration.reportReuse(stageConfig, source, "reuse_loading", state.loadInfo)
                                        }
                                        // A PoolSnapshot is created only when at least one source
                                        // was attached; otherwise the session keeps a null pool.
                                        poolSnapshot = if (activeSources.isNotEmpty()) {
                                            PoolSnapshot(tokens, activeSources)
                                        } else {
                                            null
                                        }
                                    } else {
                                        poolSnapshot = null
                                    }
                                } else {
                                    poolSnapshot = null
                                }
                                session.poolSnapshot = poolSnapshot
                                // Runs after poolSnapshot is assigned, so refreshState and
                                // scheduleNext see the finished session.
                                manager.refreshState()
                                manager.scheduleNext()
                            }
                        }
                    }
                }
                // This branch always returns Unit. The outcome reaches the caller only through the
                // callback, either now on a skip or later via the session.
                Unit
            }
            3 -> {
                // Loads a Vungle interstitial. Failures before the load starts report through the
                // callback directly. From then on, the settled flag shared with the timeout task
                // and the listener guards reporting.
                val owner = first as VungleManager
                val callback = second as SwitchCallback
                val unitId = third as String
                val context = fourth as Context
                // The owner must be active and the SDK initialized, and the owner's initializedKey
                // must equal VungleManager.activeKey. Any miss reports
                // not_initialized_or_permitted.
                if (!owner.isActive() || !VungleAds.isInitialized() || owner.initializedKey != VungleManager.activeKey) {
                    callback.invoke(FailureText("not_initialized_or_permitted"))
                } else {
                    // The trimmed id is used for both validation and loading, so surrounding
                    // whitespace never causes invalid_unit.
                    val u = unitId.trim()
                    if (!VungleManager.unitIdFormat.isValid(u)) {
                        callback.invoke(FailureText("invalid_unit"))
                    } else {
                        try {
                            // If this call throws, the branch reports consent_unavailable and
                            // returns before any timeout is scheduled, so nothing is left to
                            // cancel.
                            VunglePrivacySettings.setGDPRStatus(false, "zeroping-no-explicit-consent")
                        } catch (_: Exception) {
                            callback.invoke(FailureText("consent_unavailable"))
                            return Unit
                        }
                        // Both refs are shared by reference with the 45-second timeout task and
                        // the ad listener. The timeout sees loadRef.element as null until the
                        // adapter is assigned.
                        val settled = Ref.BooleanRef()
                        val loadRef = Ref.ObjectRef<VungleInterstitialAdapter?>()
                        val timeout = TimeoutHelper.schedule(45000L, CallbackTask(16, settled, loadRef, callback))
                        try {
                            val loadedAd = InterstitialAd(context.applicationContext, u, AdConfig().apply { setBackButtonImmediatelyEnabled(true) })
                            // The adapter receives a reference to the owner's permitted() check
                            // instead of a snapshot of its current value.
                            val adapter = VungleInterstitialAdapter(loadedAd, ThreadNameFunction(0, owner, VungleManager::class.java, "permitted", "permitted()Z", 0, 5))
                            loadRef.element = adapter
                            loadedAd.setAdListener(AdLoadListener(settled, adapter, timeout, owner, callback, 6))
                            loadedAd.load()
                        } catch (_: Exception) {
                            // On a throw, any adapter already created is released first.
                            // finishLoad then receives the settled flag and the timeout along with
                            // load_failed.
                            loadRef.element?.release()
                            VungleManager.finishLoad(settled, timeout, owner, callback, FailureText("load_failed"))
                        }
                    }
                }
                Unit
            }
            4 -> {
                val owner = first as YandexAdapter
                val callback = second as SwitchCallback
                val unitId = third as String
                val context = fourth as Context
                // permission is invoked and its result cast to Boolean. A false result or an
                // uninitialized owner fails before any timeout is scheduled.
                if (!owner.initialized || !(owner.permission.invoke() as Boolean)) {
                    callback.invoke(FailureText("not_initialized_or_permitted"))
                } else {
                    // Test mode replaces unitId entirely with the fixed demo unit. Otherwise a
                    // unit starting with "demo" in any case is rejected. Example: " Demo-1 " with
                    // testMode off trims to "Demo-1" and reports invalid_or_test_unit.
                    val u = if (owner.testMode) "demo-interstitial-yandex" else unitId.trim()
                    if (u.isEmpty() || (!owner.testMode && u.startsWith("demo", true))) {
                        callback.invoke(FailureText("invalid_or_test_unit"))
                    } else {
                        val settled = Ref.BooleanRef()
                        val loadRef = Ref.ObjectRef<InterstitialAdLoader?>()
                        // The timeout is a kind 5 TaskDispatcher holding the same settled flag and
                        // loader ref, so it can untrack and cancel this loader and report
                        // load_timeout.
                        val timeout = TimeoutHelper.schedule(45000L, TaskDispatcher(settled, loadRef, callback, owner, 5))
                        try {
                            val loader = InterstitialAdLoader(Objects.requireNonNull(context.applicationContext))
                            loadRef.element = loader
                            // The loader is tracked before loadAd runs; both the catch below and
                            // the kind 5 timeout remove it again.
                            owner.activeLoaders.add(loader)
                            loader.loadAd(AdRequest.Builder(u).build(), AdLoadListener(settled, timeout, owner, loader, callback, 7))
                        } catch (_: Exception) {
                            // Failure is handled inline: the timeout is cancelled, and the loader
                            // is untracked and cancelled with its own exceptions ignored.
                            // load_failed is reported only if no result was reported first.
                            TimeoutHelper.cancel(timeout)
                            loadRef.element?.let {
                                owner.activeLoaders.remove(it)
                                try {
                                    it.cancelLoading()
                                } catch (_: Exception) {
                                }
                            }
                            if (!settled.element) {
                                settled.element = true
                                callback.invoke(FailureText("load_failed"))
                            }
                        }
                    }
                }
                Unit
            }
            5 -> {
                val settled = first as Ref.BooleanRef
                val loadRef = second as Ref.ObjectRef<InterstitialAdLoader?>
                val callback = third as SwitchCallback
                val owner = fourth as YandexAdapter
                // Setting settled first marks the load as reported, so a second run of this task
                // does nothing. The loader is untracked before the timeout result is sent.
                if (!settled.element) {
                    settled.element = true
                    loadRef.element?.let {
                        owner.activeLoaders.remove(it)
                        try {
                            it.cancelLoading()
                        } catch (_: Exception) {
                        }
                    }
                    callback.invoke(FailureText("load_timeout"))
                }
                Unit
            }
            6 -> {
                // The third value is the token passed to TaskAdapter.verify, and the fourth is the
                // key id passed to keyRing.keysFor. The result is SignatureValid or a
                // SignatureFailure naming the first failed check.
                val verifier = first as IntegrityVerifier
                val payload = second as SignedPayload
                val token = third as String?
                val signature = fourth as String?
                val keyRing = verifier.keyRing
                val signed = payload.bytes
                // Checks run in order: blank token, empty key ring, unknown key id, then
                // verification. Example: a present token with an empty publicKeys map yields
                // missing_public_key whatever the fourth value is.
                if (token.isNullOrBlank()) {
                    SignatureFailure("missing_signature")
                } else if ((keyRing.publicKeys as Map<*, *>).isEmpty()) {
                    SignatureFailure("missing_public_key")
                } else {
                    val publicKeys = keyRing.keysFor(signature)
                    if (publicKeys == null) {
                        SignatureFailure("unknown_signature_key_id")
                    } else if ((publicKeys as Iterable<*>).any { TaskAdapter.verify(signed, token, it as String) }) {
                        SignatureValid
                    } else {
                        SignatureFailure("signature_mismatch")
                    }
                }
            }
            7 -> {
                // Builds the request body as a JSON object serialized to UTF-8 bytes. The
                // integrity and install_key objects are added only when their source fields hold
                // something.
                val verifier = first as IntegrityVerifier
                val context = second as Context
                val attestationRequest = third as AttestationRequest
                val configuration = fourth as InstallStats
                val attestationConfigProvider = StartupTask(verifier, context)
                // Play Integrity data comes from DiagnosticsStore.getOrLoad under
                // config_play_integrity, with a StartupTask passed as the provider. A null result
                // only omits the verdict fields.
                val remoteIntegrityResult = DiagnosticsStore.getOrLoad("config_play_integrity", "", attestationConfigProvider) as PlayIntegrityResult?
                val baseFields = JSONObject()
                    .put("product", attestationRequest.product)
                    .put("platform", attestationRequest.platform)
                    .put("app_version", attestationRequest.appVersion)
                    .put("outbound_schema", 1)
                // Only market_iso goes through putIfPresent; the other base fields are put
                // directly, and outbound_schema is fixed at 1.
                AppEventHandler.putIfPresent(baseFields, "market_iso", attestationRequest.marketIso)
                // This is the same JSONObject as baseFields, since JSONObject.put returns its
                // receiver. supported_profiles keeps only names found in
                // TransportRules.knownProfiles(), with duplicates removed in first-seen order.
                val attestationFields = baseFields
                    .put("device_token", attestationRequest.deviceToken)
                    .put("supported_transports", JSONArray(attestationRequest.supportedTransports as Collection<*>))
                    .put(
                        "supported_profiles",
                        JSONArray(
                            (attestationRequest.supportedProfiles as Iterable<*>)
                                .filter { TransportRules.knownProfiles().contains(it as String) }
                                .toSet()
                                .toList()
                        )
                    )
                val identity = attestationRequest.identity
                // Any non-blank string, non-empty digest list, non-null identity number or flag,
                // or a Play Integrity result is enough to emit the integrity object.
                if (!identity.packageName.isBlank() || identity.signingCertDigests.isNotEmpty() || !identity.installerPackage.isBlank() || identity.debuggable != null || identity.versionCode != null || identity.targetSdk != null || remoteIntegrityResult != null) {
                    val integrityObject = JSONObject()
                    AppEventHandler.putIfPresent(integrityObject, "package_name", identity.packageName)
                    // Only the first digest goes into signing_cert_sha256, with an empty string
                    // when there is none. The full list is added as well only when there are two
                    // or more.
                    AppEventHandler.putIfPresent(
                        integrityObject,
                        "signing_cert_sha256",
                        identity.signingCertDigests.firstOrNull() ?: ""
                    )
                    if (identity.signingCertDigests.size > 1) {
                        val signingCertificateDigestsArray = JSONArray(identity.signingCertDigests)
                        integrityObject.put("signing_cert_sha256_list", signingCertificateDigestsArray)
                    }
                    AppEventHandler.putIfPresent(integrityObject, "installer_package", identity.installerPackage)
                    identity.debuggable?.let { isDebuggable ->
                        integrityObject.put("debuggable", isDebuggable)
                    }
                    identity.versionCode?.let { versionCode ->
                        integrityObject.put("app_version_code", versionCode)
                    }
                    identity.targetSdk?.let { targetSdk ->
                        integrityObject.put("target_sdk", targetSdk)
                    }
                    remoteIntegrityResult?.let { playIntegrity ->
                        AppEventHandler.putIfPresent(integrityObject, "app_recognition_verdict", playIntegrity.appRecognitionVerdict)
                        // device_recognition_verdicts is written only for a non-empty collection,
                        // in iteration order.
                        if (!(playIntegrity.deviceRecognitionVerdicts as Collection<*>).isEmpty()) {
                            val playDeviceRecognitionVerdictJsonArray = JSONArray()
                            for (deviceRecognitionVerdictValue in playIntegrity.deviceRecognitionVerdicts) {
                                playDeviceRecognitionVerdictJsonArray.put(deviceRecognitionVerdictValue)
                            }
                            integrityObject.put("device_recognition_verdicts", playDeviceRecognitionVerdictJsonArray)
                        }
                        AppEventHandler.putIfPresent(integrityObject, "app_licensing_verdict", playIntegrity.appLicensingVerdict)
                    }
                    attestationFields.put("integrity", integrityObject)
                }
                val installKey = attestationRequest.installKey
                // install_key is emitted when at least one of its three strings is non-blank.
                if (!installKey.keyId.isBlank() || !installKey.algorithm.isBlank() || !installKey.publicKeySpki.isBlank()) {
                    val installKeyObject = JSONObject()
                    AppEventHandler.putIfPresent(installKeyObject, "install_key_id", installKey.keyId)
                    AppEventHandler.putIfPresent(installKeyObject, "public_key_alg", installKey.algorithm)
                    AppEventHandler.putIfPresent(installKeyObject, "public_key_spki_base64", installKey.publicKeySpki)
                    attestationFields.put("install_key", installKeyObject)
                }
                // Install stats are put last, and the serialized object's UTF-8 bytes are this
                // branch's result.
                attestationFields.put("firstopen", configuration.firstOpen)
                    .put("trafficTotal", configuration.trafficTotal)
                    .put("usageInstallId", configuration.usageInstallId)
                    .put("usageLocalBytes", configuration.usageLocalBytes)
                    .toString()
                    .toByteArray(Charsets.UTF_8)
            }
            else -> {
                // Reached for any kind outside 0..7. It probes one node and attaches the given
                // observability context to the result.
                val attempt = first as ProbeFactory
                val ping = second as PingTarget
                val profile = third as NodeProfile
                val profileTimeoutObservabilityContext = fourth as ObservabilityContext
                // An existing prober on the factory is reused. Otherwise one is built for this
                // call from ping.mode and not stored back on the factory.
                var prober = attempt.prober as Prober?
                if (prober == null) {
                    val timeouts = attempt.timeouts as ProbeTimeouts
                    // Modes other than 1 and 2 share TimedProber with the otherModes timeout. Mode
                    // 2 needs a Context on the factory and falls back to UnavailableProber without
                    // one.
                    prober = when (ping.mode) {
                        1 -> TimedProber(timeouts.modeOne, 12)
                        2 -> {
                            val probeContext = attempt.context as Context?
                            if (probeContext != null) {
                                me(probeContext, attempt.onProgress as SettingsRowAction, timeouts.modeTwo)
                            } else {
                                UnavailableProber()
                            }
                        }
                        else -> TimedProber(timeouts.otherModes, 13)
                    }
                }
                // Only PingSuccess and PingFailure are handled. Any other outcome calls
                // failUnexpectedBranch and makes invoke return null.
                val pingResult = when (val outcome = prober.probe(ping, profile)) {
                    is PingSuccess -> outcome.copy(observabilityContext = profileTimeoutObservabilityContext)
                    is PingFailure -> outcome.copy(observabilityContext = profileTimeoutObservabilityContext)
                    else -> {
                        ErrorReporter.failUnexpectedBranch()
                        return null
                    }
                }
                // Every result that is returned is logged first, with its node and whether it was
                // a PingSuccess.
                DiagnosticsStore.log("ping_result", "node=${ping.node} success=${pingResult is PingSuccess}")
                pingResult
            }
        }
    }
}
