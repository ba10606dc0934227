/*
 * Holds two untyped values and an integer kind, and when invoked casts both values to the types
 * that kind needs and runs the matching action. Most kinds forward to MainActivity,
 * ZeroPingVpnService or other calls. Kind 2 builds an index of alternative JSON names for a serial
 * descriptor. Kinds 25 to 28 and the default branch handle ad host lifecycle: detaching a
 * controller, applying a new host state, tearing down a destroyed host, closing a dismissed
 * attempt and removing a timeout task. The creator must pair each kind with matching value types,
 * or invoke throws ClassCastException.
 */
package app.dispatch3

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import app.vpn.ServerEntry
import app.vpn.ServerResult
import com.yandex.mobile.ads.common.AdRequestError
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import app.ads.AdController
import app.ads.AdHostState
import app.ads.AdScheduler
import app.ads.ConnectionPhase
import app.ads.HostConsent
import app.ads.InterstitialAdManager
import app.ads.ShowAttempt
import app.ads.TimeoutTask
import app.config2.VpnEvent
import yads.ae1
import yads.c84
import yads.cd1
import yads.dv0
import yads.ec0
import yads.fh
import yads.g4_2
import yads.g86
import yads.hs3
import yads.jb0
import yads.k96
import yads.kz3
import yads.l96
import yads.m54
import yads.m96
import yads.nh
import yads.nw0
import yads.p22
import yads.ps2
import yads.s16
import yads.s9_2
import yads.sf1
import yads.tv5
import yads.u86
import yads.ur2
import yads.ux2
import yads.v21
import yads.vg1
import yads.w52
import yads.wa0
import yads.xm0
import yads.y12
import java.util.ArrayList
import java.util.LinkedHashMap

/** Deferred callback: [kind] picks the action that runs with [first] and [second]. */
class CallbackRunner(
    private val first: Any?,
    private val kind: Int,
    private val second: Any?,
) : () -> Any? {
    /**
     * Reorders arguments so the activity lands in first: CallbackRunner("hi", act, 0) stores first
     * = act and second = "hi", which is the order kind 0 casts in.
     */
    constructor(second: Any?, activity: MainActivity, kind: Int) : this(activity, kind, second)

    @OptIn(ExperimentalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): Any? =
        when (kind) {
            0 -> MainActivity.handleText(first as MainActivity, second as String)
            1 -> MainActivity.handleEvent(first as MainActivity, second as MainUiEvent)
            2 -> {
                val descriptor = first as SerialDescriptor
                val json = second as Json
                // Maps each alternative name to the index of the element that declares it, kept in
                // insertion order.
                val map: MutableMap<String, Int> = LinkedHashMap()
                bc.t_2.l(json, descriptor)
                val count = descriptor.elementsCount
                for (index in 0 until count) {
                    val annotations: Iterable<Annotation> = descriptor.getElementAnnotations(index)
                    val matches = ArrayList<Any?>()
                    for (annotation in annotations) {
                        if (annotation is JsonNames) {
                            matches.add(annotation)
                        }
                    }
                    // Uses only an element carrying exactly one JsonNames annotation; an element
                    // with none or with several yields null and adds no names.
                    val jsonNames = (if (matches.size == 1) matches[0] else null) as JsonNames?
                    if (jsonNames != null) {
                        for (name in jsonNames.names) {
                            val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                            // Checking before inserting rejects a name seen on any element, the
                            // same element included: element 0 declaring names "a" and "a" throws
                            // on the second "a". The message names both elements.
                            if (map.containsKey(name)) {
                                throw bc.s_2(
                                    "The suggested name '$name' for $entity ${descriptor.getElementName(index)}" +
                                        " is already one of the names for $entity " +
                                        "${descriptor.getElementName(map.getValue(name))} in $descriptor",
                                )
                            }
                            map[name] = index
                        }
                    }
                }
                // Returns an empty map when no element contributed a name, otherwise the filled
                // map.
                if (map.isEmpty()) emptyMap<String, Int>() else map
            }
            3 -> ZeroPingVpnService.onVpnEvent(first as ZeroPingVpnService, second as VpnEvent)
            // Unlike its neighbours, kind 4 expects the server entry first and the service second.
            4 -> ZeroPingVpnService.onServerEntry(first as ServerEntry, second as ZeroPingVpnService)
            5 -> ZeroPingVpnService.onServerResult(first as ZeroPingVpnService, second as ServerResult)
            // Kinds 6 through 24 only cast both values in the order each call takes its parameters
            // and return that call's result.
            6 -> c84.a(first as Context, second as c84)
            7 -> cd1.a(first as ae1, second as w52)
            8 -> ec0.a(first as ec0, second as kz3)
            9 -> fh.a(first as nh, second as Context)
            10 -> g4_2.a(first as Context, second as g4_2)
            11 -> hs3.a(first as ux2, second as wa0)
            12 -> jb0.a(first as jb0, second as kz3)
            13 -> l96.a(first as l96, second as u86)
            14 -> l96.a(first as l96, second as g86)
            15 -> m96.a(first as m96, second as k96)
            16 -> m96.a(first as m96, second as AdRequestError)
            17 -> nw0.a(first as View.OnClickListener, second as View)
            18 -> p22.a(first as p22, second as y12)
            19 -> s16.a(first as ImageView, second as View)
            20 -> sf1.a(first as sf1, second as s9_2)
            21 -> tv5.a(first as m54, second as (Any?) -> Unit)
            22 -> ur2.a(first as kotlin.jvm.internal.s_2, second as ps2)
            23 -> v21.a(first as vg1, second as dv0)
            24 -> xm0.a(first as xm0, second as Bitmap)
            25 -> {
                val controller = second as AdController
                val activity = first as MainActivity
                // Identity check, so a callback from an activity that no longer hosts the
                // controller leaves the current host attached; detachCount only counts real
                // detaches.
                if (controller.host === activity) {
                    controller.detachCount++
                    controller.host = null
                    controller.attached = false
                }
                Unit
            }
            26 -> {
                val manager = first as InterstitialAdManager
                val state = second as AdHostState
                val previous = manager.hostState
                // hostState is replaced before the comparisons below, so consentSame compares the
                // previous consents with the transformed consents, not the raw state.consents.
                manager.hostState = state.copy(consents = ma.m_2.p0(state.consents, HostConsent))
                val wasForeground = previous.isForeground
                val isForeground = state.isForeground
                // Notifies the manager, with its current time, only when foreground status
                // actually flips.
                if (wasForeground != isForeground) {
                    manager.onForegroundChanged(isForeground, manager.currentTime())
                }
                // The session counts as changed if either the key or the token differs.
                val sessionChanged = !(previous.sessionKey == state.sessionKey && previous.sessionToken == state.sessionToken)
                val consentSame = previous.consents == manager.hostState.consents
                val current = manager.hostState
                // The first matching condition wins: a premium user in the background gets
                // "premium_active", not "background". CONNECTING, VERIFYING and DISCONNECTING give
                // "connection_in_progress", while UNKNOWN and FAILED get their own reasons. Any
                // other phase leaves reason null, meaning the host is eligible.
                var reason: String? = null
                if (!current.entitlementKnown) {
                    reason = "entitlement_unknown"
                } else if (current.isPremium) {
                    reason = "premium_active"
                } else if (current.regionBlocked) {
                    reason = "region_blocked"
                } else if (!current.isForeground) {
                    reason = "background"
                } else {
                    val phase = current.connectionPhase
                    if (phase != ConnectionPhase.CONNECTING &&
                        phase != ConnectionPhase.VERIFYING &&
                        phase != ConnectionPhase.DISCONNECTING
                    ) {
                        if (phase == ConnectionPhase.UNKNOWN) {
                            reason = "connection_unknown"
                        } else if (phase == ConnectionPhase.FAILED) {
                            reason = "recent_connect_failed"
                        }
                    } else {
                        reason = "connection_in_progress"
                    }
                }
                // A session or consent change overrides the eligibility reason. For example, a
                // session change while premium cancels with "session_changed".
                if (sessionChanged || !consentSame || reason != null) {
                    if (sessionChanged) {
                        reason = "session_changed"
                    } else if (!consentSame) {
                        reason = "consent_changed"
                    } else if (reason == null) {
                        reason = "host_ineligible"
                    }
                    // The pending show is cancelled with the reason before being cleared.
                    manager.cancelPending(reason)
                    manager.clearPending()
                }
                val session = manager.activeSession
                // An active session whose modal flag the manager cannot currently show cancels
                // pending work as "modal_busy" without clearing it. Clearing happens only when
                // canShow(false) fails.
                if (session != null && !manager.canShow(session.modal)) {
                    manager.cancelPending("modal_busy")
                }
                if (!manager.canShow(false)) {
                    manager.clearPending()
                }
                // Preloading stops for unknown entitlement, premium, a blocked region or a consent
                // change. Background status or connection phase alone keeps it running.
                if (!state.entitlementKnown || state.isPremium || state.regionBlocked || !consentSame) {
                    manager.preloader.cancel()
                }
                // Scheduling and a show attempt run after every state update, even after the
                // cancellations above.
                manager.scheduleNext()
                manager.tryShow()
                Unit
            }
            27 -> {
                val manager = second as InterstitialAdManager
                val activity = first as MainActivity
                // Only the activity still registered as host tears down. Pending work is cancelled
                // and cleared, the reference is dropped, the callbacks are reset and
                // hostGeneration goes up by one.
                if (manager.hostRef.get() === activity) {
                    manager.cancelPending("host_destroyed")
                    manager.clearPending()
                    manager.hostRef.clear()
                    manager.hostCallbacks = hb.p_2(6)
                    manager.hostGeneration += 1L
                }
                Unit
            }
            28 -> {
                val manager = first as InterstitialAdManager
                val attempt = second as ShowAttempt
                // Closes the attempt with reason "dismissed" and the flag false.
                manager.closeAttempt(attempt, "dismissed", false)
                Unit
            }
            else -> {
                // The default covers every kind outside 0 to 28, negatives included. It removes
                // any pending post of the timeout task from the scheduler's handler so it does not
                // run.
                val scheduler = first as AdScheduler
                val task = second as TimeoutTask
                scheduler.handler.removeCallbacks(task)
                Unit
            }
        }
}
