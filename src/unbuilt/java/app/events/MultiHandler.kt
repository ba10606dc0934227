/*
 * Holds two untyped slots, source and handler, and implements several callback interfaces, each of
 * which casts those slots to the types it needs when it is called. The result is a small adapter
 * that reads only the state it needs in each entry point. It covers caching whether a text range
 * can be drawn, reporting a load failure, routing analytics bundles by origin, reacting to a
 * boolean result, forwarding flow errors and dropping a listener after a task completes. The
 * static helper deletes a whole span around the cursor.
 */
package app.events

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextPaint
import android.util.Log
import android.view.KeyEvent
import com.google.android.gms.internal.ads.lb_2
import com.google.android.gms.internal.ads.mb_2
import com.google.android.gms.tasks.Task
import d8.u0_2
import app.dispatch3.b6_2
import java.io.File
import java.nio.ByteBuffer

open class MultiHandler(
    var source: Any?,
    var handler: Any?
) : h5.c_2, lb_2, qb.f_2, x2.b_2, h5.g_2 {

    /**
     * Leaves both slots null, so they must be assigned before any method that casts them to a
     * non-null type is called.
     */
    constructor() : this(null, null)

    /**
     * Caches in [extra] whether the text in the given range can be drawn with the checker's paint.
     */
    fun isTextFitting(text: CharSequence, start: Int, end: Int, extra: t0.j_2): Boolean {
        var start = start

        // A value of 0 in extra.c means not yet computed, and the result is stored as 2 (fits) or
        // 1 (does not), so the paint check runs only once per extra.
        if (extra.c == 0) {
            val spans = handler as t0.c_2
            val metadata = extra.b()
            val offset = metadata.a(8)

            if (offset != 0) {
                (metadata.f as ByteBuffer).getShort(offset + metadata.c)
            }

            // Reuses one builder per thread instead of allocating a string buffer for every call,
            // and resets it to length 0 before use.
            val lengthValue = t0.c_2.b as ThreadLocal<StringBuilder?>
            if (lengthValue.get() == null) {
                lengthValue.set(StringBuilder())
            }

            val mPrompt = lengthValue.get() as StringBuilder
            mPrompt.setLength(0)
            // Copies the half-open range text[start, end); when start is not less than end, the
            // checked string is empty.
            while (start < end) {
                mPrompt.append(text[start])
                ++start
            }

            val count: TextPaint = spans.a

            val character = mPrompt.toString()

            extra.c = if (x.d_2.a(count, character)) 2 else 1
        }

        return extra.c == 2
    }

    /**
     * Reports the failed URL together with the resource, then calls the handler's a with null.
     */
    override fun c(resource: mb_2) {
        val url = source as String?

        val error = "Failed to load URL: $url\n$resource"
        r3.i.e(error)
        (handler as q3.q_2).a(null)
    }

    fun onAnalyticsEvent(nb: Bundle) {
        Log.isLoggable("FirebaseCrashlytics", 2)

        val logName = nb.getString("name")

        // Bundles without a name are ignored, and a missing params bundle is replaced by an empty
        // one.
        if (logName != null) {
            val logParams =
                nb.getBundle("params") ?: Bundle()
            // Events with origin "clx" go to the first listener, all others to the second
            val originHint = logParams.getString("_o")
            val breadcrumbOrigin: x6.b_2?
            if ("clx" == originHint) {
                breadcrumbOrigin = this.source as n2.b_2?
            } else {
                breadcrumbOrigin = this.handler as o0.d0_2?
            }

            // If the chosen slot is null, the event is dropped silently.
            breadcrumbOrigin?.f(logParams, logName)
        }
    }

    /**
     * The result must be a Boolean. With false, files matching filter r are deleted, the three
     * directories under m are cleared, q is completed with null and an already-completed task is
     * returned. With true, h's c is called with null and source is continued on e.a.
     */
    override fun e(result: Any?): h5.p_2? {
        val b = result as Boolean
        val controller = handler as z6.k_2
        if (!b) {
            Log.isLoggable("FirebaseCrashlytics", 2)

            val fileStore = controller.g
            val filterConstructor = z6.k_2.r
            for (list in f7.d_2.j((fileStore.e as File).listFiles(filterConstructor)) as List<File>) {
                list.delete()
            }

            val varargs = (controller.m.b as f7.b_2).b
            val taskData = f7.d_2.j((varargs.g as File).listFiles())
            f7.b_2.a(taskData)
            f7.b_2.a(f7.d_2.j((varargs.h as File).listFiles()))
            f7.b_2.a(f7.d_2.j((varargs.i as File).listFiles()))

            controller.q.c(null)
            return jb.n_2.E(null)
        }

        Log.isLoggable("FirebaseCrashlytics", 3)

        val dataCollection = controller.b
        if (b) {
            (dataCollection.h as h5.h_2).c(null)

            return (source as Task).k(controller.e.a, o0.d0_2(23, this))
        }
        b6_2.c("An invalid data collection token was used.")
        return null
    }

    /**
     * Collects the upstream flow, and any throwable it returns is passed to the handler along with
     * the collector.
     */
    override suspend fun g(collector: qb.g_2) {
        val exception = qb.e0_2.c(source as qb.f_2, collector) as Throwable?
        if (exception != null) {
            (handler as u0_2).invoke(collector, exception)
        }
    }

    override fun get(): Any? {
        val context = (source as n7.c_2).d as Context
        val enabled = (handler as o0.d0_2).get()
        return w2.d_2(context, enabled as n2.b_2)
    }

    override fun onComplete(task: Task) {
        val listeners = source as n5.h_2
        val handler = this.handler as h5.h_2

        // Removal from e is done while holding f, so it does not interleave with other code that
        // locks the same object.
        synchronized(listeners.f) {
            listeners.e.remove(handler)
        }
    }

    companion object {
        @JvmStatic
        fun deleteSpanAtCursor(
            editable: Editable,
            event: KeyEvent,
            left: Boolean
        ): Boolean {
            // Any modifier key held makes the helper return false, leaving the key to normal
            // handling.
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val cursorPos = Selection.getSelectionStart(editable)
                val cursorEndPos = Selection.getSelectionEnd(editable)

                // Only a collapsed cursor is handled
                if (cursorPos != -1 && cursorEndPos != -1 && cursorPos == cursorEndPos) {
                    val spans = editable.getSpans(cursorPos, cursorEndPos, t0.p_2::class.java)

                    if (spans != null && spans.isNotEmpty()) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // For a span [3,7], cursor 3 with left deletes it, cursor 7 without
                            // left deletes it, and cursor 5 deletes it either way; cursor 7 with
                            // left matches nothing.
                            if (left && spanStart == cursorPos ||
                                !left && spanEnd == cursorPos ||
                                (cursorPos > spanStart) && (cursorPos < spanEnd)
                            ) {
                                // The whole span is removed at once
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }

            return false
        }
    }
}
