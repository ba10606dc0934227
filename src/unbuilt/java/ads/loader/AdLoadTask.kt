/*
 * Runs one of several deferred steps picked by kind. Kinds 0 and 1 pass their arguments on to
 * nw0.a, kinds 2 to 5 finish or discard interstitial loads for three ad networks, and any other
 * kind posts a config request over HTTP and returns a ConfigResult. The six untyped slots are cast
 * to different types for each kind, so whoever builds the task must fill each slot as its branch
 * expects; a wrong slot fails with ClassCastException only when invoke runs. The load branches
 * test a shared Ref.BooleanRef, and once it is true a later callback only cleans up.
 */
package ads.loader

import ads.adapters.BigoInterstitialAdapter
import ads.adapters.FailureText
import ads.adapters.SuccessResult
import ads.adapters.VungleAdState
import ads.adapters.VungleInterstitialAdapter
import ads.adapters.YandexAdapter
import ads.adapters.cancelTimeout
import android.content.Context
import android.view.View
import cleanup.Disposer
import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.qs0
import com.vungle.ads.VungleError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import config.CancellationToken
import config.ConfigClient
import config.ConfigEndpoint
import config.ConfigErrorType
import config.ConfigFailure
import config.ConfigRequest
import config.ConfigRequestMonitor
import config.ConfigResult
import config.ConnectionTask
import device.DeviceInfoProvider
import diagnostics.Diagnostics
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import network.HttpTask
import org.json.JSONObject
import sg.bigo.ads.api.InterstitialAd
import tasks.LoadTimeout
import tasks.PrepareTask
import text.Strings
import tracing.Trace
import yads.dv0
import yads.ea4
import yads.nw0
import yads.s52
import yads.uv
import yads.w52
import yads.zv0

/** Deferred ad-loading and config-request steps; [kind] picks the step that runs. */
class AdLoadTask(
    val owner: Any?,
    val state: Any?,
    val payload: Any?,
    val extra: Any?,
    val callback: Any?,
    val target: Any?,
    val kind: Int,
) : () -> Any? {

    /**
     * Maps its arguments into the generic slots in the order branch 1 reads them back: binding to
     * owner, settings to state, style to payload, host to extra, tracker to callback and view to
     * target.
     */
    constructor(host: nw0, binding: uv, view: View, settings: zv0, style: s52, tracker: ea4) :
        this(binding, settings, style, host, tracker, view, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> nw0.a(owner as List<Nothing>, state as w52, payload as String, extra as nw0, callback as dv0, target as View)
            1 -> nw0.a(extra as nw0, owner as uv, target as View, state as zv0, payload as s52, callback as ea4)
            2 -> {
                val cancelled = owner as Ref.BooleanRef
                val ad = state as InterstitialAd
                val shownAd = payload as Ref.ObjectRef<Any?>
                val adapter = extra as BigoInterstitialAdapter
                val timeout = callback as LoadTimeout
                val onResult = target as LoadCallback
                if (cancelled.element) {
                    // After the load is settled, an arriving ad is destroyed unless it is the same
                    // instance already stored in shownAd, so the ad that was handed out is not
                    // torn down here.
                    if (ad !== shownAd.element) {
                        try {
                            ad.destroy()
                        } catch (e: Exception) {
                            // a stale ad that fails to destroy is ignored
                        }
                    }
                } else {
                    // The ad is stored before completing, so a repeated callback with the same ad
                    // sees it as shown and skips destroying it.
                    shownAd.element = ad
                    // adapter::permitted is passed as a bound reference, so its result is taken
                    // whenever qs0 calls it rather than now.
                    val request = qs0(ad, adapter::permitted)
                    BigoInterstitialAdapter.completeLoad(cancelled, timeout, adapter, onResult, SuccessResult(request))
                }
                Unit
            }
            3 -> {
                val cancelled = owner as Ref.BooleanRef
                val adState = state as VungleAdState
                val error = payload as VungleError
                val timeout = extra as LoadTimeout
                val adapter = callback as VungleInterstitialAdapter
                val onResult = target as LoadCallback
                // A load error is ignored once the flag is set, so it cannot override a result
                // that was already delivered.
                if (!cancelled.element) {
                    adState.destroyAd()
                    val reason = Strings.prefixed(error.code, "load_")
                    VungleInterstitialAdapter.completeLoad(cancelled, timeout, adapter, onResult, FailureText(reason))
                }
                Unit
            }
            4 -> {
                val cancelled = owner as Ref.BooleanRef
                val ad = state as com.yandex.mobile.ads.interstitial.InterstitialAd
                val timeout = payload as LoadTimeout
                val adapter = extra as YandexAdapter
                val loader = callback as InterstitialAdLoader
                val onResult = target as LoadCallback
                if (cancelled.element) {
                    // A success that arrives after settlement only detaches the event listener
                    // from the ad.
                    ad.setAdEventListener(null)
                } else {
                    // The flag is claimed before the timeout is cancelled and the loader leaves
                    // pendingLoaders, so a later error callback for the same flag does nothing.
                    cancelled.element = true
                    cancelTimeout(timeout)
                    adapter.pendingLoaders.remove(loader)
                    val onRelease = AdapterTask(14, adapter)
                    val wrapper = nf()
                    wrapper.d = ad
                    wrapper.e = onRelease
                    // Permission is checked at delivery time; when it is denied, wrapper.a() is
                    // called and the caller gets request_not_allowed instead of the ad.
                    if (adapter.requestPermitted()) {
                        onResult.invoke(SuccessResult(wrapper))
                    } else {
                        wrapper.a()
                        onResult.invoke(FailureText("request_not_allowed"))
                    }
                }
                Unit
            }
            5 -> {
                val cancelled = owner as Ref.BooleanRef
                val timeout = state as LoadTimeout
                val adapter = payload as YandexAdapter
                val loader = extra as InterstitialAdLoader
                val onResult = callback as LoadCallback
                val error = target as AdRequestError
                // This branch mirrors the success branch for errors: the first callback claims the
                // flag, stops the timeout and unregisters the loader, and a duplicate is dropped.
                if (!cancelled.element) {
                    cancelled.element = true
                    cancelTimeout(timeout)
                    adapter.pendingLoaders.remove(loader)
                    val reason = Strings.prefixed(error.code, "load_")
                    onResult.invoke(FailureText(reason))
                }
                Unit
            }
            else -> {
                // Every kind outside 0 to 5 reaches this config branch, because kind is not
                // range-checked.
                val unavailable = ConfigErrorType.Unavailable
                val client = owner as ConfigClient
                val context = state as Context
                val endpoint = payload as ConfigEndpoint
                val request = extra as ConfigRequest
                val token = callback as CancellationToken
                val monitor = target as ConfigRequestMonitor
                val url = endpoint.url
                val outcome = runCatching {
                    val deviceInfo = DeviceInfoProvider.instance.collect(context)
                    val body = Trace.section(
                        "config_request_prepare", "",
                        PrepareTask(client, context, request, deviceInfo, 7),
                    ) as ByteArray
                    // Cancellation is checked before connecting, after registering and after
                    // parsing, so a cancelled request stops at the next of these stages by
                    // throwing.
                    token.throwIfCancelled()
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    // Both values are in milliseconds, so connecting and reading each get up to 4
                    // seconds.
                    connection.connectTimeout = 4000
                    connection.readTimeout = 4000
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept", "application/json")
                    // The registration ties the open connection to the token. The finally block
                    // disposes it and disconnects on every path, including the early returns.
                    val registration = token.register(ConnectionTask(connection, 0))
                    try {
                        token.throwIfCancelled()
                        monitor.onRequestStarted()
                        val response = Trace.section("config_http", "", HttpTask(5, connection, client, body)) as Pair<*, *>
                        val statusCode = (response.first as Number).toInt()
                        val responseBody = response.second as String
                        // Only 2xx replies are parsed. A 500, for example, yields Unavailable with
                        // the message "Config API HTTP 500".
                        if (statusCode in 200..299) {
                            val json = runCatching {
                                Diagnostics.record(Trace.current.get())
                                JSONObject(responseBody)
                            }.getOrElse {
                                // runCatching and getOrElse are inline, so this return leaves
                                // invoke directly and skips the outer error handler.
                                return ConfigFailure(ConfigErrorType.InvalidResponse, "Config API response is not valid JSON", null)
                            }
                            token.throwIfCancelled()
                            // The parsed config is paired with the HTTP status code, and a
                            // ConfigParseTask holding the token and device info is passed along
                            // with it.
                            ConfigClient.withStatus(
                                client.parseConfig(json, request, ConfigParseTask(client, token, context, deviceInfo, 14)),
                                statusCode,
                            )
                        } else {
                            return ConfigFailure(unavailable, "Config API HTTP $statusCode", null)
                        }
                    } finally {
                        Disposer.dispose(registration)
                        connection.disconnect()
                    }
                }
                // A CancellationException is rethrown unchanged, and throwIfCancelled runs again,
                // so a cancelled request surfaces as cancellation rather than as a ConfigFailure.
                outcome.getOrElse { error ->
                    if (error is CancellationException) {
                        throw error
                    }
                    token.throwIfCancelled()
                    Trace.event("config_request_error", "type=" + error.javaClass.simpleName)
                    val message = error.message ?: ""
                    // A null or blank message is replaced by the fixed text "Config API request
                    // failed".
                    ConfigFailure(unavailable, if (message.isBlank()) "Config API request failed" else message, null)
                } as ConfigResult
            }
        }
    }
}
