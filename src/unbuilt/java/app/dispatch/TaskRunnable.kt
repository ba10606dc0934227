/*
 * Runs one deferred call chosen by kind. It casts the target and three arguments to the types that
 * call needs, so a wrong pairing fails with ClassCastException only when the runnable runs. Kind 0
 * schedules a transport event through its registered backend and reports the outcome to a
 * callback. Kind 1 writes user metadata to session files, and kind 9 completes a pending SDK
 * initialisation. Kinds 2 to 8 forward directly to other calls, and every unmatched kind
 * dispatches a source request.
 */
package app.dispatch

import adcore.SourceInfo
import android.content.Context
import android.util.Log
import com.vungle.ads.internal.downloader.l_2
import com.vungle.ads.internal.t2_2
import fileutil.Closeables
import io.appmetrica.analytics.impl.I0
import io.appmetrica.analytics.impl.O0
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicMarkableReference
import kotlin.jvm.internal.v_2
import mediation.InitCompletion
import mediation.SdkHandle
import mediation.SdkInitState
import mediation.SourceDispatcher
import mediation.SourceRequest
import metadatastore.MetadataJson
import metadatastore.MetadataStore
import support.FailureResult
import support.ValueHolder
import transport.ScheduleCallback
import transportcloud.CloudBackend
import transportruntime.TransportEvent
import transportruntime.TransportTarget
import usermeta.UserMetadataState
import yads.cm3
import yads.tm3
import yads.wm3
import yads.xm3
import yads.yp

/** Runs one deferred call on [target] with up to three arguments; [kind] selects the call. */
class TaskRunnable(
    private val target: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val transportContext = arg1 as TransportTarget
                val callback = arg2 as ScheduleCallback
                val eventInternal = arg3 as TransportEvent
                val receiver = target as EventScheduler
                val transportName = transportContext.backendName
                try {
                    // The backend is looked up by the event's backend name. A missing entry does
                    // not throw, but it still reaches the callback as an IllegalArgumentException.
                    val transportFactory = receiver.backendRegistry.get(transportName)
                    if (transportFactory == null) {
                        val error = "Transport backend '" + transportName + "' is not registered"
                        EventScheduler.LOGGER.warning(error)
                        callback.onSchedule(IllegalArgumentException(error))
                    } else {
                        // The backend decorates the event before the critical section, so a
                        // decoration failure skips that section and goes to the catch below.
                        val encodedPayload = (transportFactory as CloudBackend).decorate(eventInternal)
                        receiver.guard.runCriticalSection(
                            SchedulerTask(
                                0,
                                receiver,
                                transportContext,
                                encodedPayload
                            )
                        )
                        // Null signals success, and it is sent only after the critical section
                        // returned without throwing.
                        callback.onSchedule(null)
                    }
                } catch (err: Exception) {
                    // Any exception from lookup, decoration or the critical section is logged and
                    // passed to the callback instead of propagating.
                    EventScheduler.LOGGER.warning("Error scheduling event " + err.message)
                    callback.onSchedule(err)
                }
                return
            }

            1 -> {
                val presetInfo = arg1 as String
                val configMap = arg2 as Map<String, String>
                val strings = arg3 as List<String>
                val receiver = target as UserMetadataState
                val data = (receiver.store as MetadataStore)
                val tokenRef = (receiver.userIdRef as AtomicMarkableReference<*>)
                // With no user id set, the user-data file is not written, and the key-value and
                // list writes below still run.
                val stringRef = tokenRef.reference as String?
                if (stringRef != null) {
                    val userFile = data.fileStore.getSessionFile(presetInfo, "user-data")
                    var writer: BufferedWriter? = null
                    try {
                        val obj = MetadataJson()
                        obj.put("userId", stringRef)
                        val json = obj.toString()
                        // The serialized object holds only the userId field, and it is written
                        // with the store's UTF-8 charset.
                        writer =
                            BufferedWriter(
                                OutputStreamWriter(
                                    FileOutputStream(userFile),
                                    MetadataStore.UTF_8
                                )
                            )
                        writer.write(json)
                        writer.flush()
                    } catch (err: Exception) {
                        // A serialization or write failure is only logged, and the metadata writes
                        // below still happen.
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", err)
                    } finally {
                        // Closing runs on every path. The writer is still null if opening the file
                        // threw.
                        Closeables.closeQuietly(writer, "Failed to close user metadata file.")
                    }
                }
                // An empty map or list is skipped, so nothing is written for it.
                if (configMap.isNotEmpty()) {
                    data.writeKeyValues(presetInfo, configMap, false)
                }
                if (strings.isNotEmpty()) {
                    data.writeListValues(presetInfo, strings)
                }
                return
            }

            // Kinds 2 to 8 only cast and forward their values. Argument types and order differ per
            // call: kinds 3 and 4 call the same static c_2.a with different types in a different
            // order.
            2 -> t2_2.a(
                target as t2_2,
                arg1 as Context,
                arg2 as String,
                arg3 as ValueHolder
            )

            3 -> com.vungle.ads.internal.load.c_2.a(
                target as File,
                arg1 as com.vungle.ads.internal.load.c_2,
                arg2 as l_2,
                arg3 as com.vungle.ads.internal.load.i
            )

            4 -> com.vungle.ads.internal.load.c_2.a(
                target as l_2,
                arg1 as com.vungle.ads.internal.load.i,
                arg2 as com.vungle.ads.internal.load.c_2,
                arg3 as com.vungle.ads.internal.downloader.c_2
            )

            5 -> (target as wm3).a(arg1 as xm3, arg2 as tm3, arg3 as cm3)

            6 -> yp.a(
                target as yp,
                arg1 as String,
                arg2 as v_2,
                arg3 as () -> Unit
            )

            7 -> I0.a(target as I0, arg1 as String, arg2 as String, arg3 as String)

            8 -> O0.a(
                target as O0,
                arg1 as String,
                arg2 as String,
                arg3 as PluginErrorDetails
            )

            9 -> {
                val appLovinSdk = arg1 as SdkHandle
                val loadError = arg2
                val onError = arg3 as InitCompletion
                val receiver = target as SdkInitState
                val loadCallbacks = receiver.callbacks as ArrayList<(SdkHandle) -> Unit>
                // The range is fixed at the list's size before the loop starts. A callback queued
                // while these run is therefore never called, and the clear below drops it.
                for (index in 0 until loadCallbacks.size) {
                    loadCallbacks[index](appLovinSdk)
                }
                loadCallbacks.clear()
                // The SDK is stored only after the callbacks have run, so while they run
                // receiver.sdk still holds its earlier value.
                receiver.sdk = appLovinSdk
                // A FailureResult load error leaves the state waiting for that error and skips
                // finish. Any other value, including null, finishes at once.
                val waitingForError = loadError is FailureResult
                receiver.waitingForError = waitingForError
                receiver.initialized = true
                if (!waitingForError) {
                    receiver.finish(null)
                }
                // The completion runs last, on both the finished path and the waiting path.
                onError.invoke()
            }

            else -> (target as SourceDispatcher).dispatch(
                arg1 as SourceRequest,
                arg2 as SourceInfo,
                arg3 as String
            )
        }
    }
}
