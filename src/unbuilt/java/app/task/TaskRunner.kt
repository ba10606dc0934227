/*
 * Holds a target, a numeric action code and a payload as a Runnable, so the action can be handed
 * to an executor or handler and carried out later on whichever thread runs it. run() chooses the
 * action by type and casts target and payload to the types that action expects. A mismatch
 * therefore throws ClassCastException only when the task runs, not when it is created. Codes 0 to
 * 28 each map to one call, and any other code falls through to ts.a, so whoever creates a task
 * must pair each code with matching objects.
 */
package app.task

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.view.View
import android.view.ViewGroup

import app.tasks2.ConnectionHolder
import app.ui.RouteUiItem

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.internal.w2_2
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.AppProxyActivity
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.vpn.ZeroPingVpnService

import java.io.Serializable

import m.d2_2

import yads.ap4
import yads.b56
import yads.d94
import yads.ej
import yads.eq
import yads.f24
import yads.f36
import yads.f62
import yads.f94
import yads.fo4
import yads.g24
import yads.hj4
import yads.hx4
import yads.i04
import yads.i14
import yads.j62
import yads.mc0
import yads.mo
import yads.n62
import yads.n7_2
import yads.qw4
import yads.s36
import yads.ts
import yads.v45
import yads.v4_2
import yads.y5_2

/**
 * Runs one of several deferred actions, chosen by [type], on [target] with [payload].
 */
class TaskRunner(
    @JvmField val target: Any?,
    @JvmField val type: Int,
    @JvmField val payload: Any?
) : Runnable {
    /**
     * The fields are copied into locals once, and each branch uses only those copies.
     */
    override fun run() {
        val type = this.type
        val payload = this.payload
        val target = this.target
        when (type) {
            0 -> {
                // needsReschedule is false, so the scheduler will not retry this job.
                val service: JobService = target as JobInfoSchedulerService
                val parameters = payload as JobParameters?
                service.jobFinished(parameters, false)
            }
            1 -> {
                val holder = target as d2_2
                val list = payload as List<*>?
                (holder.c as b7.g_2).i(holder.e as String?, list)
            }
            2 -> w2_2.a(target as BidTokenCallback?, payload as na.e_2?)
            3 -> {
                val activity = target as AppProxyActivity
                val result = payload as Serializable?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.loading = false
                    // Any result that is not na.h_2 is cast to na.g_2, and its list is rendered.
                    if (result !is na.h_2) {
                        activity.apps = (result as na.g_2).d as List<*>?
                        activity.renderApps()
                    }
                    // A non-null value from na.i.a shows the load-failed text and disables the
                    // save button.
                    if (na.i.a(result) != null) {
                        activity.summary.setText(R.string.app_proxy_load_failed)
                        activity.saveButton.isEnabled = false
                    }
                }
            }
            4 -> MainActivity.applyRouteItem(target as MainActivity?, payload as RouteUiItem?)
            5 -> com.vungle.ads.internal.load.k_2.a(
                target as com.vungle.ads.internal.load.l_2?,
                payload as Throwable?
            )
            6 -> ZeroPingVpnService.handleConnection(target as ZeroPingVpnService?, payload as ConnectionHolder?)
            // Codes 7 to 9 call overloads of ap4.a that differ only in argument types, and code 8
            // passes the ap4 as the payload rather than the target.
            7 -> ap4.a(target as ap4?, payload as y5_2?)
            8 -> ap4.a(target as n7_2?, payload as ap4?)
            9 -> ap4.a(target as ap4?, payload as qw4?)
            10 -> b56.a(target as ViewGroup?, payload as View?)
            11 -> ej.a(target as ej?, payload as Activity?)
            12 -> eq.a(target as eq?, payload as y5_2?)
            13 -> eq.a(target as eq?, payload as v4_2?)
            // Codes 14 to 17 choose among four f24.a overloads by the payload type.
            14 -> f24.a(target as f24?, payload as mc0?)
            15 -> f24.a(target as f24?, payload as g24?)
            16 -> f24.a(target as f24?, payload as List<*>?)
            17 -> f24.a(target as f24?, payload as v4_2?)
            // Codes 18 to 20 call three different methods on the same f36 target.
            18 -> (target as f36).a(payload as Exception?)
            19 -> (target as f36).a(payload as s36?)
            20 -> (target as f36).b(payload as String?)
            21 -> (target as f62).a(payload as j62?)
            22 -> (target as f94).a(payload as d94?)
            23 -> (target as fo4).b(payload as v45?)
            24 -> hx4.a(target as hx4?, payload as Activity?)
            25 -> i14.a(target as i14?, payload as y5_2?)
            26 -> i14.a(target as i14?, payload as i04?)
            27 -> (target as mo).b(payload as String?)
            28 -> (target as n62).a(payload as hj4?)
            else -> ts.a(target as ts?, payload)
        }
    }
}
