/*
 * Carries one target and one payload with an integer kind, so that one Runnable class can deliver
 * any of several callbacks. run() switches on kind, casts target and payload to the types that
 * branch expects and forwards them; a mismatched pair fails with ClassCastException only when the
 * task runs. Kind 1 is the UI half of the app-list load started by DeferredRunnable kind 1, which
 * posts its Pair-or-failure result here with runOnUiThread.
 */
package app.dispatch2

import app.dispatch3.e1_2
import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.graphics.Bitmap
import app.vpn.o0_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.internal.w2_2
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.AppProxyActivity
import com.zero.ping.vpn.ui.MainActivity
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import m.e2_2
import yads.c06
import yads.cw
import yads.d42
import yads.g73
import yads.gu4
import yads.h42
import yads.hp
import yads.ji
import yads.jl4
import yads.kl4
import yads.kw3
import yads.l7_2
import yads.ll4
import yads.ml4
import yads.mx3
import yads.nl4
import yads.o06
import yads.ol4
import yads.pt4
import yads.q54
import yads.r15
import yads.s54
import yads.sn
import yads.te1
import yads.tk4
import yads.uf4
import yads.w4_2
import yads.x5_2
import yads.z32

/**
 * target and payload are untyped; each kind fixes which concrete types they must be, and the
 * creator has to match them.
 */
@Suppress("unused", "UNCHECKED_CAST")
class CallbackRunnable(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val payload: Any?) : Runnable {

    /**
     * Any kind above 28 reaches the else branch, so an unknown value ends up as a call to z32.a
     * instead of failing early.
     */
    override fun run() {
        when (kind) {
            0 -> {
                w2_2.a(target as BidTokenCallback, payload as la.e_2)
            }
            1 -> {
                // Kind 1 applies the background load's result; if the activity is finishing or
                // destroyed the result is dropped, so no views of a dead activity are touched.
                val activity = target as AppProxyActivity
                val result = payload
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.loading = false
                    // A non-failure result is the Pair built in DeferredRunnable kind 1, and its
                    // second element becomes activity.apps before the list is shown.
                    if (result !is la.h_2) {
                        val loaded = result as Pair<*, *>
                        activity.apps = loaded.second as List<String>
                        activity.showApps()
                    }
                    // When la.i.a yields non-null for the result, the summary shows the
                    // load-failed text and saving is disabled; loading has already been cleared
                    // either way.
                    if (la.i.a(result) != null) {
                        activity.summary.setText(R.string.app_proxy_load_failed)
                        activity.saveButton.isEnabled = false
                    }
                }
            }
            2 -> {
                MainActivity.handleUpdate(target as MainActivity, payload as e1_2)
            }
            3 -> {
                val service: JobService = target as JobInfoSchedulerService
                val parameters = payload as JobParameters
                // Passing false tells the job scheduler the job is finished and should not be
                // rescheduled.
                service.jobFinished(parameters, false)
            }
            4 -> {
                // Kind 4 writes rollouts for the session id held in userMetadata.e, without the
                // non-empty check that ActionRunnable kind 2 applies.
                val userMetadata = target as e2_2
                val rollouts = payload as List<*>
                (userMetadata.c as b7.g_2).i(userMetadata.e as String, rollouts)
            }
            5 -> {
                val service = target as ZeroPingVpnService
                // The static handler takes the payload first and the service second.
                ZeroPingVpnService.handleUpdate(payload as o0_2, service)
            }
            // Kinds 6 to 8 all report to one c06 listener: a string through b, an o06 through a,
            // or an Exception through another overload of a.
            6 -> (target as c06).b(payload as String)
            7 -> (target as c06).a(payload as o06)
            8 -> {
                val listener = target as c06
                val exception = payload as Exception
                listener.a(exception)
            }
            9 -> {
                // Kinds 9 to 28 only cast and forward; pairs 12 and 13, 15 and 16, 19 and 20, and
                // 23 and 24 reach different overloads of one static a chosen by payload type, so
                // each cast selects the overload.
                cw.a(target as cw, payload as Bitmap)
            }
            10 -> {
                g73.a(target as g73, payload as Activity)
            }
            11 -> {
                (target as h42).a(payload as uf4)
            }
            12 -> {
                jl4.a(target as jl4, payload as w4_2)
            }
            13 -> {
                jl4.a(target as jl4, payload as ji)
            }
            14 -> {
                kl4.a(target as kl4, payload as x5_2)
            }
            15 -> {
                ll4.a(target as ll4, payload as w4_2)
            }
            16 -> {
                ll4.a(target as ll4, payload as g73)
            }
            17 -> {
                ml4.a(target as ml4, payload as x5_2)
            }
            18 -> {
                // Kinds 18 and 21 reverse the usual order: the instance of the class whose a is
                // called arrives as payload, and target is another type.
                ml4.a(target as l7_2, payload as ml4)
            }
            19 -> {
                mx3.a(target as mx3, payload as x5_2)
            }
            20 -> {
                mx3.a(target as mx3, payload as kw3)
            }
            21 -> {
                nl4.a(target as w4_2, payload as nl4)
            }
            22 -> {
                nl4.a(target as nl4, payload as gu4)
            }
            23 -> {
                ol4.a(target as ol4, payload as x5_2)
            }
            24 -> {
                ol4.a(target as ol4, payload as pt4)
            }
            25 -> {
                (target as s54).a(payload as q54)
            }
            26 -> {
                (target as sn).b(payload as String)
            }
            27 -> {
                te1.a(target as te1, payload as hp)
            }
            28 -> {
                (target as tk4).b(payload as r15)
            }
            else -> {
                (target as z32).a(payload as d42)
            }
        }
    }
}
