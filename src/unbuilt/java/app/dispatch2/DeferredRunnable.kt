/*
 * Wraps a single target with an integer kind so that a no-argument action can be scheduled as a
 * Runnable; run() switches on kind and casts target to the type that branch expects. Most branches
 * forward to one method, while a few carry logic inline. Kind 1 builds the app list for the
 * app-proxy screen and hands the outcome to CallbackRunnable kind 1 on the UI thread. Kind 2 moves
 * a lifecycle owner to paused and stopped based on two counters, and kind 4 takes a snapshot of
 * changed keys and persists it.
 */
package app.dispatch2

import app.threads.b_2
import androidx.lifecycle.Lifecycle
import b7.p_2
import c.n_2
import c.o_2
import com.vungle.ads.internal.t2_2
import com.zero.ping.vpn.ui.AppProxyActivity
import io.appmetrica.analytics.impl.B0
import io.appmetrica.analytics.impl.Ib
import j5.z_2
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.v_2
import lb.q_2
import m.e2_2
import m3.l_2
import ma.c0_2
import yads.as4
import yads.bs5
import yads.dc5
import yads.dv0
import yads.ec5
import yads.h26
import yads.iw2
import yads.km
import yads.m84
import yads.mt1
import yads.or3
import yads.p34
import yads.py5
import yads.r34
import yads.rn0
import yads.wa0
import yads.wb1
import yads.wq5
import yads.ww1
import yads.xf

@Suppress("unused", "UNCHECKED_CAST")
class DeferredRunnable(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    /**
     * Any kind above 28 falls to the else branch, so unlisted values call the final target's a()
     * instead of failing.
     */
    override fun run() {
        when (kind) {
            0 -> {
                t2_2.a(target as t2_2)
            }
            1 -> {
                val activity = target as AppProxyActivity
                // Loads the app list off the UI thread; the outcome is a Pair or a failure.
                val result: Any = try {
                    // The package list comes from the settings for the application context; c0_2.A
                    // is called with the app's own package name and that list, and its result
                    // feeds z_2.D.
                    val settings = t9.i.a
                    val packages = settings.a(activity.applicationContext).a
                    val names = c0_2.A(activity.packageName, packages)
                    val items = z_2.D(activity.applicationContext, names)
                    Pair(names, items)
                } catch (e: Throwable) {
                    // Catching Throwable turns even errors into an la.h_2 value, so runOnUiThread
                    // below is reached on every path and the screen can leave its loading state.
                    la.h_2(e)
                }
                // The result travels as the payload of CallbackRunnable kind 1, which checks that
                // the activity is still alive before touching views.
                activity.runOnUiThread(CallbackRunnable(activity, 1, result))
            }
            2 -> {
                // Example: with d = 0 and c = 0 one run sends ON_PAUSE then ON_STOP; with d = 0
                // and c = 1 only ON_PAUSE; ON_STOP also needs e, which the pause step sets.
                val owner = target as androidx.lifecycle.c0_2
                val registry = owner.h
                if (owner.d == 0) {
                    owner.e = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.c == 0 && owner.e) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.f = true
                }
            }
            3 -> {
                // Kind 3 defers the work again by posting a kind-4 b_2 task for the planner
                // through planner.f.C instead of running it here.
                val planner = target as l_2
                (planner.f as c3.g_2).C(b_2(4, planner))
            }
            4 -> {
                val keysMap = target as p_2
                (keysMap.e as AtomicReference<Any?>).set(null)
                var map: Map<Any?, Any?>? = null
                // Locking keysMap, then keys, makes copying the map and clearing the mark one
                // step; if the reference is unmarked, map stays null and the store is not called.
                synchronized(keysMap) {
                    val markedReference = keysMap.d as AtomicMarkableReference<Any?>
                    if (markedReference.isMarked) {
                        val keys = markedReference.reference as b7.d_2
                        synchronized(keys) {
                            // The copy goes into a new HashMap and is wrapped read-only, so the
                            // write below sees a fixed snapshot even if keys change after the
                            // locks are released.
                            map = Collections.unmodifiableMap(HashMap(keys.a))
                        }
                        // Resetting the mark while keeping the same reference means a second run,
                        // with no new mark in between, writes nothing.
                        markedReference.set(markedReference.reference as b7.d_2, false)
                    }
                }
                if (map != null) {
                    // The store call happens outside both locks, with the session id from
                    // userMetadata.e and the flag keysMap.c.
                    val userMetadata = keysMap.f as e2_2
                    (userMetadata.c as b7.g_2).h(userMetadata.e as String, map, keysMap.c)
                }
            }
            5 -> {
                val activity = target as o_2
                activity.invalidateMenu()
            }
            6 -> {
                // Kind 6 runs the pending task at most once and then clears it; if run() throws, d
                // is left set.
                val holder = target as n_2
                val pending = holder.d
                if (pending != null) {
                    pending.run()
                    holder.d = null
                }
            }
            7 -> {
                (target as as4).b()
            }
            8 -> {
                bs5.a(target as bs5)
            }
            9 -> {
                // target is cast to ec5 while the helper belongs to dc5; kinds 16, 18, 21 and 24
                // likewise pass a target whose type differs from the class whose a is called.
                dc5.a(target as ec5)
            }
            10 -> {
                dv0.a(target as dv0)
            }
            11 -> {
                iw2.a(target as iw2)
            }
            12 -> {
                (target as km).b()
            }
            13 -> {
                val view = target as h26
                // Kind 13 only requests a new layout pass; the pass itself runs later on the
                // view's thread.
                view.requestLayout()
            }
            14 -> m84.a(target as m84)
            15 -> {
                mt1.a(target as mt1)
            }
            16 -> {
                or3.a(target as wa0)
            }
            17 -> {
                or3.a(target as or3)
            }
            18 -> {
                p34.a(target as r34)
            }
            19 -> {
                py5.a(target as py5)
            }
            20 -> {
                (target as rn0).b()
            }
            21 -> {
                wb1.a(target as v_2)
            }
            22 -> {
                wq5.a(target as wq5)
            }
            23 -> {
                ww1.a(target as ww1)
            }
            24 -> {
                xf.a(target as q_2)
            }
            25 -> {
                com.vungle.ads.internal.load.i.i(target as com.vungle.ads.internal.load.i)
            }
            26 -> {
                com.vungle.ads.internal.omsdk.c_2.a(target as com.vungle.ads.internal.omsdk.c_2)
            }
            27 -> {
                (target as B0).o()
            }
            28 -> {
                Ib.a(target as Ib)
            }
            else -> (target as io.appmetrica.analytics.impl.e_2).a()
        }
    }
}
