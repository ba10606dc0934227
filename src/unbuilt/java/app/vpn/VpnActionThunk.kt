/*
 * Bundles up to five arguments with a kind number and, when invoked, casts them and performs the
 * call that kind selects, so a deferred action can be passed around as a plain no-argument
 * function. Kinds 0 to 3 forward to static functions of ZeroPingVpnService, and kinds 4 to 8
 * forward to other helpers. Kind 9 does interstitial preload bookkeeping inline, while kind 10 and
 * the default branch finish ad load tasks. The two secondary constructors fix the slot order for
 * kinds 2 and 3, and those branches read the slots back in that order.
 */
package app.vpn

import android.view.View
import ads.adapters.AdLoadTask
import ads.adapters.BigoLoadTask
import ads.adapters.FailureText
import ads.adapters.LoadedAd
import ads.adapters.LoadedResult
import ads.loader.SwitchCallback
import app.ads.AdConfig2
import app.ads.InterstitialAdManager
import app.adstate.AdSlot
import app.adstate.AdStatus
import app.config2.ActiveConfig
import app.config2.ConfigChange
import app.config2.ConnectRequest
import app.config2.NodeProfile
import app.config2.NodeSelection
import app.config2.ProbeReport
import app.dispatch2.DispatchRunnable
import app.dispatch3.MainActivityAction
import app.text.Strings
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import sg.bigo.ads.api.AdError
import yads.ap1
import yads.dv0
import yads.gp1
import yads.i22
import yads.l70
import yads.nn1
import yads.nw0
import yads.q52
import yads.rw1
import yads.s52
import yads.uv
import yads.w52

/**
 * The five slots are positional; their types and meaning depend entirely on kind.
 */
class VpnActionThunk(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int,
) : () -> Any? {
    /**
     * Stores the request first and the route fifth, so branch 2 reorders the slots back into the
     * route-first order that startNodeConnection takes.
     */
    constructor(
        route: ConnectAttemptRoute,
        request: ConnectRequest,
        service: ZeroPingVpnService,
        node: NodeProfile,
        ref: kotlin.jvm.internal.v_2,
    ) : this(request, node, service, ref, route, 2)

    /**
     * Puts the config and selection ahead of the service, so branch 3 reads the service from the
     * third slot.
     */
    constructor(
        service: ZeroPingVpnService,
        config: ActiveConfig,
        selection: NodeSelection,
        candidates: List<*>,
        route: ConnectAttemptRoute,
    ) : this(config, selection, service, candidates, route, 3)

    override fun invoke(): Any? =
        when (kind) {
            0 ->
                ZeroPingVpnService.switchConfig(
                    first as ActiveConfig,
                    second as ActiveConfig,
                    third as ZeroPingVpnService,
                    fourth as ConfigChange,
                    fifth as ConnectAttemptRoute,
                )

            1 ->
                ZeroPingVpnService.recordProbe(
                    first as kotlin.jvm.internal.v_2,
                    second as String,
                    third as Map<*, *>,
                    fourth as ProbeReport,
                    fifth as Set<*>,
                )

            2 ->
                ZeroPingVpnService.startNodeConnection(
                    fifth as ConnectAttemptRoute,
                    first as ConnectRequest,
                    third as ZeroPingVpnService,
                    second as NodeProfile,
                    fourth as kotlin.jvm.internal.v_2,
                )

            3 ->
                ZeroPingVpnService.prepareCandidates(
                    third as ZeroPingVpnService,
                    first as ActiveConfig,
                    second as NodeSelection,
                    fourth as List<*>,
                    fifth as ConnectAttemptRoute,
                )

            4 ->
                ap1.a(
                    first as ap1,
                    second as gp1,
                    third as uv,
                    fourth as w52,
                    fifth as List<*>,
                )
            5 ->
                ap1.a(
                    first as ap1,
                    second as dv0,
                    third as w52,
                    fourth as List<*>,
                    fifth as gp1,
                )
            6 ->
                nw0.a(
                    first as View,
                    second as s52,
                    third as uv,
                    fourth as nw0,
                    fifth as List<*>,
                )
            7 ->
                q52.a(
                    first as l70,
                    second as q52,
                    third as i22,
                    fourth as w52,
                    fifth as RenderHooks,
                )
            8 ->
                rw1.a(
                    first as Array<nn1>,
                    second as rw1,
                    third as dv0,
                    fourth as w52,
                    fifth as View,
                )
            9 -> {
                val manager = first as InterstitialAdManager
                val source = second as String
                val adUnit = third as String
                val unitId = fourth as String
                val action = fifth as MainActivityAction
                // A new preload starts unless one has already started with the same source,
                // pending ad unit and unit id; any difference resets the whole session.
                if (!(manager.preloadStarted && source == manager.pendingSource && adUnit == manager.pendingAdUnit && unitId == manager.adUnitId)) {
                    manager.preloadStarted = true
                    manager.pendingSource = source
                    manager.pendingAdUnit = adUnit
                    manager.adUnitId = unitId
                    manager.pendingFlag = true
                    manager.pendingCallbacks.clear()
                    manager.pendingCallbacks.add(action)
                    // The incremented startTime is captured before the old session is cancelled
                    // and is passed to the new SchedulerCallback as its generation.
                    manager.startTime += 1L
                    val generation = manager.startTime
                    manager.cancelSession("configuration_changed")
                    manager.cancelScheduled()
                    manager.lastLoadTimes.clear()
                    // The ad config is reset to a pending state with empty slots before the new
                    // load is dispatched.
                    val slot = AdSlot.EMPTY
                    manager.adConfig = AdConfig2("configuration_pending", AdStatus.PENDING, slot, slot, "")
                    manager.requestBuilder.reset()
                    val loader = manager.adLoader
                    val callback = InterstitialAdManager.SchedulerCallback(generation, manager, adUnit, unitId)
                    // The load runs on the loader's executor, so this branch returns without
                    // waiting for it.
                    loader.executor.execute(DispatchRunnable(15, loader, source, callback))
                } else if (manager.pendingFlag) {
                    // While pendingFlag is set, the action only joins pendingCallbacks and does
                    // not run here.
                    manager.pendingCallbacks.add(action)
                } else {
                    // Anything the action throws is swallowed, so startPendingLoad still runs
                    // afterwards.
                    try {
                        action.invoke()
                    } catch (e: Throwable) {
                    }
                    manager.startPendingLoad()
                }
                Unit
            }
            10 -> {
                val error = first as AdError
                BigoLoadTask.finish(
                    second as kotlin.jvm.internal.s_2,
                    third as AdLoadRequest,
                    fourth as BigoLoadTask,
                    fifth as SwitchCallback,
                    FailureText("load_${error.code}"),
                )
                Unit
            }
            else -> {
                val completed = first as kotlin.jvm.internal.s_2
                val ad = second as LoadedAd
                val request = third as AdLoadRequest
                val task = fourth as AdLoadTask
                val callback = fifth as SwitchCallback
                // Finishes the task only while completed.c is false; otherwise the loaded ad is
                // dropped.
                if (!completed.c) {
                    AdLoadTask.finish(completed, request, task, callback, LoadedResult(ad))
                }
                Unit
            }
        }
}
