package app.dispatch3

import android.content.Context
import android.view.View
import app.adsources.BigoInterstitialSource
import ads2.LoadFailure
import app.adsources.LoadSuccess
import app.adsources.LoadTimeouts
import app.adsources.VungleAdHolder
import app.adsources.VungleInterstitialSource
import app.adsources.YandexInterstitialSource
import app.config.ConfigApiEndpoint
import app.config.ConfigApiErrorType
import app.config.ConfigApiFailure
import app.config.ConfigApiRepository
import app.config.ConfigApiResult
import app.config.ConfigRefreshSession
import app.config.ConfigRequest
import app.config.ConnectionCloser
import app.config.ProbeScope
import app.device.DeviceInfoProvider
import app.guard.TraceGuard
import app.io.Leases
import app.tasks.ConfigStepTask
import app.tasks.Deadline
import app.trace.Trace
import com.google.android.gms.internal.ads.qf
import com.google.android.gms.internal.ads.ss0
import com.vungle.ads.VungleError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import sg.bigo.ads.api.InterstitialAd
import yads.d82
import yads.ly0
import yads.md4
import yads.nw
import yads.px0
import yads.z72
import yads.zy0

class ConfigTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val kind: Int,
) : () -> Any? {
    /**
     * Stores the arguments in the slot order that kind 1 reads back. For example, owner goes to
     * fourth and view goes to sixth.
     */
    constructor(owner: zy0, adInfo: nw, view: View, layout: ly0, events: z72, metrics: md4) : this(
        adInfo,
        layout,
        events,
        owner,
        metrics,
        view,
        1,
    )

    override fun invoke(): Any? {
        return when (kind) {
            0 -> zy0.a(first as List<*>, second as d82, third as String, fourth as zy0, fifth as px0, sixth as View)
            1 -> zy0.a(fourth as zy0, first as nw, sixth as View, second as ly0, third as z72, fifth as md4)
            2 -> {
                val finished = first as Ref.BooleanRef
                val ad = second as InterstitialAd
                val loadedAd = third as Ref.ObjectRef<Any?>
                val source = fourth as BigoInterstitialSource
                val deadline = fifth as Deadline
                val callback = sixth as bc.r0_2
                // A load that arrives after completion is destroyed unless it is the ad already
                // handed out. Destroy errors are ignored because the result has already been
                // reported.
                if (finished.element) {
                    if (ad !== loadedAd.element) {
                        try {
                            ad.destroy()
                        } catch (_: Exception) {
                        }
                    }
                } else {
                    loadedAd.element = ad
                    val wrapper = ss0(ad, source::permitted)
                    BigoInterstitialSource.complete(finished, deadline, source, callback, LoadSuccess(wrapper))
                }
                Unit
            }
            3 -> {
                val finished = first as Ref.BooleanRef
                val holder = second as VungleAdHolder
                val error = third as VungleError
                val deadline = fourth as Deadline
                val source = fifth as VungleInterstitialSource
                val callback = sixth as bc.r0_2
                // A late error after completion is ignored, so the callback fires at most once.
                if (!finished.element) {
                    holder.release()
                    val reason = "load_" + error.code
                    VungleInterstitialSource.complete(finished, deadline, source, callback, LoadFailure(reason))
                }
                Unit
            }
            4 -> {
                val finished = first as Ref.BooleanRef
                val ad = second as com.yandex.mobile.ads.interstitial.InterstitialAd
                val deadline = third as Deadline
                val source = fourth as YandexInterstitialSource
                val loader = fifth as InterstitialAdLoader
                val callback = sixth as bc.r0_2
                // A late ad only has its listener detached and is never reported.
                if (finished.element) {
                    ad.setAdEventListener(null)
                } else {
                    // The finished flag is set and the timeout cancelled before the callback runs,
                    // so a timeout or error arriving later finds finished set and does nothing.
                    finished.element = true
                    LoadTimeouts.cancel(deadline)
                    source.loaders.remove(loader)
                    val permitted = DispatchTask(20, source)
                    val wrapper = qf()
                    wrapper.d = ad
                    wrapper.e = permitted
                    // Permission is checked again at delivery, so an ad that loaded after
                    // permission was withdrawn is reported as "request_not_allowed".
                    if (source.permitted.invoke() as Boolean) {
                        callback.invoke(LoadSuccess(wrapper))
                    } else {
                        wrapper.a()
                        callback.invoke(LoadFailure("request_not_allowed"))
                    }
                }
                Unit
            }
            5 -> {
                val finished = first as Ref.BooleanRef
                val deadline = second as Deadline
                val source = third as YandexInterstitialSource
                val loader = fourth as InterstitialAdLoader
                val callback = fifth as bc.r0_2
                val error = sixth as AdRequestError
                if (!finished.element) {
                    finished.element = true
                    LoadTimeouts.cancel(deadline)
                    source.loaders.remove(loader)
                    // Reason strings carry the SDK error code, for example code 3 gives "load_3".
                    val reason = "load_" + error.code
                    callback.invoke(LoadFailure(reason))
                }
                Unit
            }
            else -> {
                val unavailable = ConfigApiErrorType.Unavailable
                val repository = first as ConfigApiRepository
                val context = second as Context
                val endpoint = third as ConfigApiEndpoint
                val request = fourth as ConfigRequest
                val session = fifth as ConfigRefreshSession
                val scope = sixth as ProbeScope
                val url = endpoint.url
                val outcome = runCatching {
                    val device = DeviceInfoProvider.instance.load(context)
                    val body = Trace.span(
                        "config_request_prepare",
                        "",
                        ConfigStepTask(repository, context, request, device, 6),
                    ) as ByteArray
                    // Cancellation is checked between slow steps, so a cancelled session stops
                    // before it opens a connection.
                    session.ensureActive()
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    // Connect and read are each limited to 4000 ms.
                    connection.connectTimeout = 4000
                    connection.readTimeout = 4000
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept", "application/json")
                    // Registering the connection with the session lets the session close it if the
                    // session is cancelled.
                    val lease = session.register(ConnectionCloser(connection, 0))
                    try {
                        session.ensureActive()
                        scope.ensureActive()
                        val response = Trace.span(
                            "config_http",
                            "",
                            ConnectionDispatch(18, connection, repository, body),
                        ) as Pair<*, *>
                        val status = (response.first as Number).toInt()
                        val responseBody = response.second as String
                        // Only 2xx statuses are parsed. Anything else, for example 503, becomes
                        // Unavailable with "Config API HTTP 503".
                        if (status in 200..299) {
                            val parsed = runCatching {
                                TraceGuard.verify(Trace.current.get())
                                JSONObject(responseBody)
                            }
                            // A trace check failure is treated like malformed JSON and returns
                            // InvalidResponse.
                            if (parsed.exceptionOrNull() == null) {
                                val json = parsed.getOrThrow()
                                session.ensureActive()
                                ConfigApiRepository.withStatus(
                                    repository.parseResponse(json, request, ConfigDispatch(repository, session, context, device, 14)),
                                    status,
                                )
                            } else {
                                ConfigApiFailure(ConfigApiErrorType.InvalidResponse, "Config API response is not valid JSON", null)
                            }
                        } else {
                            ConfigApiFailure(unavailable, "Config API HTTP $status", null)
                        }
                    } finally {
                        // The lease is released before disconnecting, on success and on failure
                        // alike.
                        Leases.release(lease)
                        connection.disconnect()
                    }
                }
                val error = outcome.exceptionOrNull()
                if (error != null) {
                    // Cancellation is rethrown instead of being turned into a failure result, so
                    // callers see the cancellation.
                    if (error is CancellationException) {
                        throw error
                    }
                    // A session cancelled during the failure throws here instead of logging a
                    // request error.
                    session.ensureActive()
                    Trace.event("config_request_error", "type=" + error.javaClass.simpleName)
                    val message = error.message ?: ""
                    // A blank exception message is replaced by a fixed text.
                    ConfigApiFailure(unavailable, if (message.isBlank()) "Config API request failed" else message, null)
                } else {
                    outcome.getOrNull() as ConfigApiResult
                }
            }
        }
    }
}
