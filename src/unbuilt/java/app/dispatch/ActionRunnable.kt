/*
 * Packs up to four arguments and an integer kind into one Runnable, so that one task object can
 * carry any of several deferred actions. run() switches on kind and casts target and the three
 * args to the types that branch expects. The creator must pair each kind with exactly those types,
 * or the cast throws ClassCastException when the task runs rather than when it is built. The
 * longer branches do three things: kind 0 schedules an event on a backend found by name and
 * reports to a callback, kind 2 persists per-session user metadata, and kind 12 drains a listener
 * list and records a result.
 */
package app.dispatch

import app.dispatch.b_2
import app.dispatch.c_2
import android.content.Context
import android.util.Log
import b7.g_2
import com.vungle.ads.internal.downloader.l_2
import com.vungle.ads.internal.t2_2
import io.appmetrica.analytics.impl.I0
import io.appmetrica.analytics.impl.O0
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.atomic.AtomicMarkableReference
import kotlin.jvm.internal.v_2
import m.e2_2
import org.json.JSONObject
import app.ads.t0_2
import app.ads.w0_2
import app.ads.y_2
import app.ads.z_2
import ads.adapters.t_2
import s2.f_2
import v2.h_2
import v2.i
import w2.e_2
import yads.gb0
import yads.gp
import yads.hq4
import yads.nj3
import yads.qb1
import yads.qj3
import yads.rj3
import yads.sa_2
import yads.wb1
import yads.wt
import yads.x8
import yads.xi3
import yads.yd4

/**
 * Runs one of several deferred actions; [kind] selects the action and
 * [target], [arg1], [arg2] and [arg3] are its arguments.
 */
@Suppress("unused", "UNCHECKED_CAST")
class ActionRunnable(
    @JvmField val target: Any?,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    @JvmField val arg3: Any?,
    @JvmField val kind: Int
) : Runnable {
    /**
     * Any kind not matched by 0 to 12 falls into the else branch, so an out-of-range kind runs the
     * last action instead of being rejected.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0: target is the scheduler, arg1 the transport context whose field a names
                // the backend, arg2 the completion callback and arg3 the event.
                val scheduler = target as c_2
                val transportContext = arg1 as i
                val backendName = transportContext.a
                val callback = arg2 as f_2
                val event = arg3 as h_2
                val logger = c_2.f
                try {
                    // A null lookup means nothing is registered under that name; the callback then
                    // receives an IllegalArgumentException, so the event is not dropped silently.
                    val backend: e_2? = scheduler.c.a(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback.a(IllegalArgumentException(message))
                    } else {
                        // The backend first transforms the event, and a new kind-0 b_2 task
                        // carrying that result is handed to scheduler.e.C; callback.a(null) runs
                        // right after C returns, not after the queued task has run.
                        val decorated = (backend as t2.b_2).a(event)
                        scheduler.e.C(b_2(0, scheduler, transportContext, decorated))
                        callback.a(null)
                    }
                } catch (e: Exception) {
                    // Exceptions from the lookup, the transform or the queuing are logged and
                    // passed to the same callback, so the caller hears of failures as well as
                    // success.
                    logger.warning("Error scheduling event ${e.message}")
                    callback.a(e)
                }
            }
            1 -> t2_2.a(target as t2_2, arg1 as Context, arg2 as String, arg3 as la.e_2)
            2 -> {
                // Kind 2 persists metadata for sessionId in this order: the user id, then custom
                // keys, then rollouts, skipping each step whose input is absent or empty.
                val userMetadata = target as e2_2
                val sessionId = arg1 as String
                val keys = arg2 as Map<Any?, Any?>
                val rollouts = arg3 as List<*>
                val metaDataStore = userMetadata.c as g_2
                val userIdReference = userMetadata.i as AtomicMarkableReference<*>
                // The user-data file is written only when the reference holds a non-null id; a
                // null id leaves any existing file as it is.
                if (userIdReference.reference as String? != null) {
                    val userId = userIdReference.reference as String
                    val file = metaDataStore.a.d(sessionId, "user-data")
                    var writer: BufferedWriter? = null
                    try {
                        // The JSON holds only the userId field, and FileOutputStream without
                        // append replaces the file's previous content; the bytes use the charset
                        // given by g_2.b.
                        val json: JSONObject = b7.f_2()
                        json.put("userId", userId)
                        val content = json.toString()
                        writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), g_2.b))
                        writer.write(content)
                        writer.flush()
                    } catch (e: Exception) {
                        // Serialization and I/O failures are only logged, so the keys and rollouts
                        // below are still written.
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e)
                    } finally {
                        // This runs on every path; writer is still null here if opening the file
                        // failed.
                        z6.f_2.b(writer, "Failed to close user metadata file.")
                    }
                }
                if (keys.isNotEmpty()) {
                    // Keys and rollouts go through the store's own methods and only when
                    // non-empty, so an empty map or list writes nothing.
                    metaDataStore.h(sessionId, keys, false)
                }
                if (rollouts.isNotEmpty()) {
                    metaDataStore.i(sessionId, rollouts)
                }
            }
            // Kinds 3 to 11 only cast and forward; the position of target differs between calls,
            // so check each signature when adding a kind.
            3 -> gp.a(target as gp, arg1 as String, arg2 as v_2, arg3 as Function0<*>)
            4 -> (target as qj3).a(arg1 as rj3, arg2 as nj3, arg3 as xi3)
            5 -> sa_2.a(target as yd4, arg1 as String, arg2 as Map<Any?, Any?>, arg3 as hq4)
            6 -> wb1.a(target as v_2, arg1 as wb1, arg2 as String, arg3 as qb1)
            7 -> wt.a(target as wt, arg1 as String, arg2 as x8, arg3 as gb0)
            // Kinds 8 and 9 call two overloads of the same static a, told apart by their argument
            // types: one starts with a File, the other with an l_2.
            8 -> com.vungle.ads.internal.load.c_2.a(
                target as File,
                arg1 as com.vungle.ads.internal.load.c_2,
                arg2 as l_2,
                arg3 as com.vungle.ads.internal.load.i
            )
            9 -> com.vungle.ads.internal.load.c_2.a(
                target as l_2,
                arg1 as com.vungle.ads.internal.load.i,
                arg2 as com.vungle.ads.internal.load.c_2,
                arg3 as com.vungle.ads.internal.downloader.c_2
            )
            10 -> I0.a(target as I0, arg1 as String, arg2 as String, arg3 as String)
            11 -> O0.a(target as O0, arg1 as String, arg2 as String, arg3 as PluginErrorDetails)
            12 -> {
                // Kind 12 publishes arg1 to owner; arg2 marks failure when it is an la.h_2
                // instance, and arg3 runs last.
                val owner = target as z_2
                val value = arg1 as y_2
                val onComplete = arg3 as p9.i
                // Notify and drop every pending listener with the new value.
                val listeners = owner.f
                // size is read once, so a listener appended during an invoke is not called in this
                // pass and is then removed by clear().
                val size = listeners.size
                var index = 0
                while (index < size) {
                    val listener = listeners[index]
                    index++
                    (listener as Function1<Any?, Any?>).invoke(value)
                }
                listeners.clear()
                // The value is stored only after every listener has run, so a listener that reads
                // owner.e still sees the previous value.
                owner.e = value
                val failed = arg2 is la.h_2
                owner.l = failed
                owner.g = true
                // Example: arg2 = la.h_2(e) sets l to true and skips k; any other arg2 sets l to
                // false and calls k(null).
                if (!failed) {
                    owner.k(null)
                }
                // onComplete runs on both paths, after owner's fields are updated.
                onComplete.invoke()
            }
            else -> (target as w0_2).c(arg1 as t0_2, arg2 as t_2, arg3 as String)
        }
    }
}
