/*
 * Gathers several unrelated callbacks behind two untyped fields, first and second, and each method
 * casts them to the types it needs. Some methods use second as a lazily filled cache: getBackend
 * replaces a null second with a map of backend names, and lookupCached reads per-class soft
 * references through it. Other methods only read both fields and hand them on to a flow, a future,
 * a crash controller, event receivers or a task registry. The companion's span deletion uses no
 * instance state.
 */
package app.support

import adload.LoadConfig
import adload.ResultFuture
import adlog.AdLogger
import analytics.EventReceiver
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.KeyEvent
import breadcrumbs.ClxEventReceiver
import cache.CacheEntry
import cache.SerializerCache
import cache.SerializerClassValue
import cache.SoftReferenceHolder
import callbacks.ContinuationAdapter
import checks.Failures
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.internal.ads.bx0
import com.google.android.gms.internal.ads.ib_2
import com.google.android.gms.internal.ads.jb_2
import com.google.android.gms.tasks.Task
import crash.CrashController
import emoji.GlyphChecker
import emoji.GlyphMetadata
import emoji.GlyphSpan
import flow.ChainedCollector
import flow.CollectableFlow
import flow.FlowCollector
import kotlin.jvm.internal.e_2
import kotlin.jvm.internal.s_2
import paint.PaintCompatLevel
import paint.PaintGlyphs
import receivers.ForwardingReceiver
import reflect.ClassMapping
import registry.SourceRegistry
import reports.ReportFiles
import reports.ReportStore
import serial.Serializer
import stream.SourceFlow
import tasks.CompletionListener
import tasks.ResultTask
import tasks.SuccessStep
import tasks.TaskSource
import taskutil.TaskResults
import text.Concat
import java.io.File
import java.lang.ref.SoftReference
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import java.util.Objects

/**
 * Lớp gộp nhiều vai trò; ý nghĩa của [first] và [second] tùy theo hàm tạo và hàm được gọi.
 */
open class MultiTaskHandler : CompletionListener, CollectableFlow, ib_2, SuccessStep, SerializerCache {
    /**
     * An instance works only with the methods that match the objects it was built with; any other
     * call fails with ClassCastException at the first cast.
     */
    var first: Any? = null
    var second: Any? = null

    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /**
     * Here first is the function that builds a Serializer for a key, and second is the per-class
     * store that lookupCached reads.
     */
    constructor(factory: (Any?) -> Any?) {
        first = factory
        second = SerializerClassValue()
    }

    constructor()

    companion object {
        // Removes a whole GlyphSpan when an unmodified delete key acts at its edge or inside it,
        // so the glyph goes away as one unit. It returns true only when text was actually deleted.
        @JvmStatic
        fun deleteSpanAtCursor(
            editable: Editable,
            event: KeyEvent,
            forwardDelete: Boolean
        ): Boolean {
            // KeyEvent modifiers must be none.
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }

            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)

            // A value of -1 means the editable has no selection set.
            if ((selectionStart == -1) || (selectionEnd == -1)) {
                return false
            }

            if (selectionStart != selectionEnd) {
                // It has selection.
                return false
            }

            // It has a cursor.
            val spans = editable.getSpans(selectionStart, selectionEnd, GlyphSpan::class.java)
            if (spans == null || spans.isEmpty()) return false
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                // Take span [3,5). With the cursor at 5, backspace deletes it because spanEnd is
                // 5, but forward delete skips it because 5 is neither spanStart nor strictly
                // inside. With the cursor at 4, both keys delete it.
                val deleteSpan = when {
                    // forwardDelete: the span starts at the cursor
                    // non-forwardDelete: the span ends at the cursor
                    (forwardDelete && (spanStart == selectionStart)) || (!forwardDelete && (spanEnd == selectionStart)) -> {
                        true
                    }

                    else -> {
                        // the cursor is in between the start and end of the span
                        selectionStart > spanStart && selectionStart < spanEnd
                    }
                }
                if (deleteSpan) {
                    // Delete the whole span.
                    editable.delete(spanStart, spanEnd)

                    // Only the first matching span is deleted, and the loop stops because the text
                    // has just changed.
                    return true
                }
            }

            return false
        }
    }

    /**
     * Uses double-checked reading: it reads the soft reference without a lock, then checks again
     * under the holder's monitor, so only one thread builds a serializer once the reference has
     * been cleared. A cleared reference only means the serializer is rebuilt on the next call.
     */
    override fun lookupCached(key: e_2): Serializer {
        val reference = (second as SerializerClassValue).get(ClassMapping.toJavaClass(key)) as SoftReferenceHolder
        var o = reference.reference.get()
        if (o == null) {
            synchronized(reference) {
                o = reference.reference.get()
                if (o == null) {
                    o = CacheEntry((first as (Any?) -> Any?).invoke(key) as Serializer)
                    // A SoftReference lets the garbage collector reclaim the CacheEntry under
                    // memory pressure.
                    reference.reference = SoftReference(o)
                }
            }
        }
        return (o as CacheEntry).serializer
    }

    /**
     * Collects the source flow held in first and wraps the given collector, together with second,
     * in a ChainedCollector built for each call.
     */
    override suspend fun collect(collector: FlowCollector) {
        val previous = s_2()
        (first as SourceFlow).collect(ChainedCollector(previous, collector, second as bx0))
    }

    /**
     * Here first is the URL, which may be null, and second is a ResultFuture. The future is
     * resolved with null, so anything waiting on it continues instead of blocking.
     */
    override fun e(error: jb_2) {
        val url = first as String?
        val errorText = error.toString()
        val urlLength = url.toString().length
        val errorLength = errorText.length
        // The capacity is 21 plus both lengths: "Failed to load URL: " has 20 characters and "\n"
        // adds 1.
        val message = Concat.join(
            StringBuilder(urlLength + 21 + errorLength),
            "Failed to load URL: ", url, "\n", errorText
        )
        val level = LoadConfig.level
        AdLogger.error(message)
        (second as ResultFuture).set(null)
    }

    /**
     * The first call with second null reads backend names from the service meta-data and caches
     * the result in second, so later calls only look names up. It returns null for an unknown name
     * or a class that cannot be instantiated.
     */
    fun getBackend(s: String): CctBackendFactory? {
        if (second == null) {
            val c1 = first as Context
            var metadata: Bundle? = null
            try {
                val packageManager = c1.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                } else {
                    val info = packageManager.getServiceInfo(
                        ComponentName(c1, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA
                    )
                    if (info != null) {
                        metadata = info.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
            }
            val backendNames: Map<*, *>
            if (metadata == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                // A missing package manager, service info or meta-data all end here. An empty map
                // is cached, so the meta-data is not read again and every lookup returns null.
                backendNames = Collections.EMPTY_MAP
            } else {
                val names = HashMap<String, String>()
                for (key in metadata.keySet()) {
                    val value = metadata[key]
                    // For key "backend:a.B" with value "cct, x", both "cct" and "x" map to "a.B":
                    // substring(8) drops the 8-character prefix, trim removes spaces and control
                    // characters, and empty parts are skipped. When two keys list the same name,
                    // the one iterated later wins.
                    if (value is String && key.startsWith("backend:")) {
                        val parts = value.split(",")
                        for (s2 in parts) {
                            val s3 = s2.trim { it <= ' ' }
                            if (!s3.isEmpty()) {
                                names[s3] = key.substring(8)
                            }
                        }
                    }
                }
                backendNames = names
            }
            second = backendNames
        }
        val str = (second as Map<*, *>)[s] as String?
        if (str == null) {
            return null
        }
        return try {
            // A class that is not a CctBackendFactory makes asSubclass throw ClassCastException,
            // which none of the catches below handle.
            val backendClass = Class.forName(str).asSubclass(
                CctBackendFactory::class.java
            )
            // This needs a no-argument constructor. If that constructor is inaccessible,
            // IllegalAccessException is thrown and the method returns null.
            backendClass.getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $str is not found.", e)
            null
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $str.", e)
            null
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $str.", e)
            null
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $str", e)
            null
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $str", e)
            null
        }
    }

    /**
     * The Boolean token decides what happens to stored crash data. False deletes session files and
     * all three report directories, completes unsentReportsHandled and returns an already
     * completed task. True approves sending and returns a task derived from the one in first.
     */
    override fun handleCollectionToken(value: Any?): ResultTask? {
        val b1 = value as Boolean
        val d1 = second as CrashController
        if (!b1) {
            Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
            val g = d1.reportFiles
            val r = CrashController.sessionFileFilter
            for (file in ReportFiles.listOrEmpty((g.sessionsDir as File).listFiles(r)) as List<File>) {
                file.delete()
            }
            val b2 = (d1.reportingCoordinator.store as ReportStore).files
            ReportStore.deleteAll(ReportFiles.listOrEmpty((b2.reportsDir as File).listFiles()))
            ReportStore.deleteAll(ReportFiles.listOrEmpty((b2.priorityReportsDir as File).listFiles()))
            ReportStore.deleteAll(ReportFiles.listOrEmpty((b2.nativeReportsDir as File).listFiles()))
            // Completing this only after every deletion means anything waiting on it sees empty
            // directories.
            d1.unsentReportsHandled.complete(null)
            return TaskResults.completed(null)
        }
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
        val booleanValue = value as Boolean
        val b2 = d1.arbiter
        // Completing the approval source releases whatever waits for the send decision, before the
        // continuation is attached.
        if (booleanValue) {
            (b2.approvalSource as TaskSource).complete(null)
            return (first as Task<*>).k(d1.backgroundWorker.executor, ContinuationAdapter(20, this))
        }
        Failures.report("An invalid data collection token was used.")
        return null
    }

    /**
     * Kiểm tra TextPaint có vẽ được glyph cho đoạn [start, end) không;
     * kết quả lưu trong glyphState (0: chưa kiểm tra, 1: không, 2: có).
     */
    fun checkTextWidth(
        sequence: CharSequence,
        start: Int,
        end: Int,
        metadata: GlyphMetadata
    ): Boolean {
        // Only the first call for a given metadata object runs the paint check. Later calls read
        // the stored state, so a paint changed afterwards does not alter earlier results.
        if (metadata.glyphState == 0) {
            val checker = second as GlyphChecker
            val item = metadata.metadataItem()
            val offset = item.offset(8)
            if (offset != 0) {
                (item.buffer as ByteBuffer).getShort(offset + item.position)
            }
            // One cached StringBuilder is reused: it is created on first use and cleared with
            // setLength(0) before each fill.
            val builders = GlyphChecker.builderCache
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            var index = start
            // This copies indices start up to end - 1; start 2 and end 4 copy characters 2 and 3.
            // When end is at or below start, the text is empty.
            while (index < end) {
                builder.append(sequence[index])
                index++
            }
            val paint = checker.textPaint
            val text = builder.toString()
            val level = PaintCompatLevel.value
            metadata.glyphState = if (PaintGlyphs.hasGlyph(paint, text)) 2 else 1
        }
        return metadata.glyphState == 2
    }

    /**
     * Reads "name" and "params", and treats missing params as an empty bundle. An "_o" value of
     * "clx" routes the event to the receiver in first; any other or absent value routes it to
     * second. A null name or a null receiver drops the event.
     */
    fun forwardEvent(bundle: Bundle) {
        val locale = Locale.US
        Objects.toString(bundle)
        Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
        val name = bundle.getString("name")
        if (name != null) {
            var bundle1 = bundle.getBundle("params")
            if (bundle1 == null) bundle1 = Bundle()
            val receiver: EventReceiver? =
                if ("clx" == bundle1.getString("_o")) first as ClxEventReceiver? else second as ForwardingReceiver?
            if (receiver != null) receiver.onEvent(bundle1, name)
        }
    }

    /**
     * Removes the finished task's source from the registry's pending set, under registry.lock so
     * that concurrent changes to that set do not interleave.
     */
    override fun onComplete(task: Task<*>) {
        val registry = first as SourceRegistry
        val source = second as TaskSource
        synchronized(registry.lock) {
            registry.pending.remove(source)
        }
    }

}
