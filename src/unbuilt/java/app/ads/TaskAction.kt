/*
 * Bundles many small deferred actions into one function object. The kind value picks the branch in
 * invoke, and that branch casts arg1 and arg2 to the types it needs. The branches destroy a cached
 * ad, report load failures to a SwitchCallback, tear down Bigo or Vungle interstitials after a
 * show error, run an HTTP config exchange, set the active config, write a file, pass a config
 * value on, capture a Result, or build an enum descriptor. A kind paired with the wrong argument
 * types fails at the cast with a ClassCastException.
 */
package app.ads

import android.content.Context
import com.google.android.gms.internal.ads.qs0
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref
import ads.adapters.AdMobManager
import ads.adapters.FailureText
import ads.adapters.VungleInterstitialAdapter
import ads.loader.SwitchCallback
import app.config2.ActiveConfig
import app.config2.AppEventHandler
import app.config2.ConfigResult
import app.config2.ConfigState
import app.config2.ConfigUpdate
import cache.ResultCallback
import callbacks.ShowCallback
import diagnostics.EventLog
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.InterstitialAd

internal class TaskAction private constructor(
    private val kind: Int,
    private val arg1: Any?,
    private val arg2: Any?
) : () -> Any? {

    /**
     * The middle argument is dropped; only kind, arg1 and arg2 are kept.
     */
    constructor(kind: Int, arg1: Any?, unused: Any?, arg2: Any?) : this(kind, arg1, arg2)

    /**
     * Same as the primary constructor, with arg1 given before kind.
     */
    constructor(arg1: Any?, kind: Int, arg2: Any?) : this(kind, arg1, arg2)

    /**
     * Always kind 8; the callback is dropped, and the file and bytes become arg1 and arg2.
     */
    constructor(callback: ResultCallback, file: File, bytes: ByteArray) : this(8, file, bytes)

    /**
     * Always kind 1, with the manager as arg1 and the callback as arg2; the name and context are
     * dropped.
     */
    constructor(manager: AdMobManager, callback: SwitchCallback, name: String, context: Context) :
        this(1, manager, callback)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                arg1 as Ref.BooleanRef
                arg2 as CachedAd
                // The ad is destroyed only while the flag is still false, and any exception from
                // destroy is swallowed.
                if (!arg1.element) {
                    try {
                        arg2.ad.destroy()
                    } catch (e: Throwable) {
                    }
                }
                return Unit
            }
            1 -> {
                arg2 as SwitchCallback
                // Reports a fixed failure text without looking at arg1.
                arg2.invoke(FailureText("not_initialized_or_permitted"))
                return Unit
            }
            2 -> {
                arg1 as Ref.BooleanRef
                arg2 as SwitchCallback
                // Makes the timeout report one-shot: the first run sets the flag and reports
                // load_timeout, and a later run, or any path that set the flag first, does
                // nothing.
                if (!arg1.element) {
                    arg1.element = true
                    arg2.invoke(FailureText("load_timeout"))
                }
                return Unit
            }
            3 -> {
                arg1 as qs0
                arg2 as AdError
                // The d flag stops a second teardown. The callback and ad are cleared before the
                // callback is invoked, so nothing can use them again.
                if (arg1.d) return Unit
                arg1.d = true
                val showCallback = arg1.g as ShowCallback?
                arg1.g = null
                val interstitial = arg1.e as InterstitialAd?
                arg1.e = null
                try {
                    interstitial?.setAdInteractionListener(null)
                    interstitial?.destroy()
                } catch (e: Exception) {
                }
                // An error code of 3, for example, yields "show_3".
                val bigoShowError = "show_" + arg2.code
                showCallback?.onFailure(bigoShowError)
                return Unit
            }
            4 -> {
                arg1 as VungleInterstitialAdapter
                arg2 as VungleError
                val vungleShowError = "show_" + arg2.code
                // Follows the same one-shot teardown as kind 3 for the Vungle adapter: the
                // listener is removed and the ad cleared before onFailure runs.
                if (arg1.destroyed) return Unit
                arg1.destroyed = true
                val sink: ShowCallback? = arg1.callback
                arg1.callback = null
                val baseAd: BaseAd? = arg1.ad
                baseAd?.setAdListener(null)
                arg1.ad = null
                sink?.onFailure(vungleShowError)
                return Unit
            }
            5 -> {
                arg1 as HttpURLConnection
                arg2 as ByteArray
                // The body is written and the output stream closed before responseCode is read,
                // and reading responseCode is what sends the request and waits for the reply.
                arg1.outputStream.use { it.write(arg2) }
                val responseCode = arg1.responseCode
                EventLog.log("config_http_response", "code=$responseCode")
                val status = arg1.responseCode
                // A 2xx status reads the normal stream; any other status reads the error stream,
                // or the input stream when there is no error stream.
                val stream: InputStream = if (status in 200..299) {
                    arg1.inputStream
                } else {
                    arg1.errorStream ?: arg1.inputStream
                }
                val body = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
                // Returns the status code together with the whole body, decoded as UTF-8.
                return Pair(responseCode, body)
            }
            6 -> {
                (arg1 as ConfigState).current = AppEventHandler.toActiveConfig((arg2 as ConfigUpdate).payload)
                return Unit
            }
            7 -> {
                (arg1 as ConfigState).current = arg2 as ActiveConfig
                return Unit
            }
            8 -> {
                arg1 as File
                arg2 as ByteArray
                try {
                    // Parent directories are created first; any failure there or in the write is
                    // swallowed, so the caller gets no signal of it.
                    arg1.parentFile?.mkdirs()
                    arg1.writeBytes(arg2)
                } catch (e: Throwable) {
                }
                return Unit
            }
            9 -> {
                val handler = arg1 as ((Any?) -> Unit)?
                arg2 as ConfigResult
                // Returns Unit after handing the value to a handler that is present, and null when
                // there is no handler, so the caller can tell the two cases apart.
                if (handler != null) {
                    handler(arg2.value)
                    return Unit
                }
                return null
            }
            10 -> {
                arg1 as Ref.ObjectRef<Result<Any?>>
                arg2 as () -> Any?
                arg1.element = runCatching { arg2() }
                return Unit
            }
            else -> {
                // Every other kind returns the c field of arg1 when it is set. Otherwise it builds
                // a zb.w_2 named serialName, sized to the enum array b, and adds each constant's
                // name with false.
                val serialName = arg2 as String
                val serializer = arg1 as vb.a_2
                return serializer.c as zb.w_2?
                    ?: run {
                        val values = serializer.b as Array<Enum<*>>
                        zb.w_2(serialName, values.size)
                            .also { descriptor ->
                                for (value in values) {
                                    descriptor.k(value.name, false)
                                }
                            }
                    }
            }
        }
    }
}
