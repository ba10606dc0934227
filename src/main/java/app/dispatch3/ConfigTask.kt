/*
 * Runs one deferred task picked by kind, with up to six captured values whose meaning and type
 * depend on the kind. Kinds 2 to 5 finish an interstitial load for a Bigo, Vungle or Yandex
 * source; each shares a finished BooleanRef and a deadline runnable with the code that started the
 * load, so only the first completion reaches the callback. Every other kind sends the config API
 * request: it builds the body, POSTs it, parses a 2xx JSON reply through the repository and maps
 * each failure to a ProbeFailure2 with a message. Cancellation is rethrown rather than reported as
 * a failure.
 */
package app.dispatch3

import android.content.Context
import ads2.AdResult
import ads2.AdSuccess
import ads2.AppIdValidatingAdSdk
import ads2.BigoInterstitialAd
import ads2.HexIdValidatingAdSdk
import ads2.LoadFailure
import ads2.MainThread
import ads2.VungleInterstitialAd
import ads2.YandexInterstitialAd
import ads2.YandexMobileAdsAdapter
import app.config.ConfigApiEndpoint
import app.config.ConfigApiRepository
import app.config.ConfigApiRequestLease
import app.config.ConfigRequest
import app.config.ConnectionCloser
import app.config.ProbeFailure2
import app.config.ProbeOutcome
import app.config.ProbeScope
import app.config.VerificationError
import app.tasks2.TaskRunner
import app.tasks2.TaskRunner2
import com.vungle.ads.VungleError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import app.usage.UsageTracker
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import sg.bigo.ads.api.InterstitialAd
import vpn.diagnostics.ConnectionTrace

class ConfigTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            2 -> {
                val finished = first as Ref.BooleanRef
                val ad = second as InterstitialAd
                val loadedAd = third as Ref.ObjectRef<Any?>
                val source = fourth as AppIdValidatingAdSdk
                val deadline = fifth as TaskRunner2
                val callback = sixth as (AdResult) -> Unit
                // A late ad is destroyed unless it is the very ad already stored in loadedAd, so a
                // repeated callback cannot destroy the ad that was delivered.
                if (finished.element) {
                    if (ad !== loadedAd.element) {
                        try {
                            ad.destroy()
                        } catch (_: Exception) {
                        }
                    }
                } else {
                    // Stored before delivery so a later callback with the same ad instance is
                    // recognised by the identity check above.
                    loadedAd.element = ad
                    // The wrapper is given source::isPermitted as its permission check.
                    val wrapper = BigoInterstitialAd(ad, source::isPermitted)
                    AppIdValidatingAdSdk.deliverAdResult(finished, deadline, source, callback, AdSuccess(wrapper))
                }
                Unit
            }
            3 -> {
                val finished = first as Ref.BooleanRef
                val holder = second as VungleInterstitialAd
                val error = third as VungleError
                val deadline = fourth as TaskRunner2
                val source = fifth as HexIdValidatingAdSdk
                val callback = sixth as (AdResult) -> Unit
                // A Vungle failure only counts while the load is unfinished; the holder is
                // destroyed first, and error code 6, for example, gives the reason "load_6".
                if (!finished.element) {
                    holder.destroy()
                    val reason = "load_" + error.code
                    HexIdValidatingAdSdk.deliverAdResult(finished, deadline, source, callback, LoadFailure(reason))
                }
                Unit
            }
            4 -> {
                val finished = first as Ref.BooleanRef
                val ad = second as com.yandex.mobile.ads.interstitial.InterstitialAd
                val deadline = third as TaskRunner2
                val source = fourth as YandexMobileAdsAdapter
                val loader = fifth as InterstitialAdLoader
                val callback = sixth as (AdResult) -> Unit
                // A Yandex ad that arrives after finishing only has its listener detached; it is
                // neither delivered nor destroyed here.
                if (finished.element) {
                    ad.setAdEventListener(null)
                } else {
                    // Marking finished, cancelling the deadline runnable on the main thread and
                    // dropping the loader from the listeners all happen before the callback, so a
                    // timeout or another callback that runs later sees the load as done.
                    finished.element = true
                    MainThread.removeCallbacks(deadline)
                    source.listeners.remove(loader)
                    // A kind 20 task reads permissionCheck again each time it is invoked, so the
                    // wrapper checks permission when it is used, not only now.
                    val permitted = DispatchTask(20, source)
                    val wrapper = YandexInterstitialAd(ad, permitted)
                    // Permission is checked once more at delivery; when it is refused, the ad is
                    // destroyed and the caller gets "request_not_allowed" instead.
                    if (source.permissionCheck.invoke() as Boolean) {
                        callback.invoke(AdSuccess(wrapper))
                    } else {
                        wrapper.destroy()
                        callback.invoke(LoadFailure("request_not_allowed"))
                    }
                }
                Unit
            }
            5 -> {
                val finished = first as Ref.BooleanRef
                val deadline = second as TaskRunner2
                val source = third as YandexMobileAdsAdapter
                val loader = fourth as InterstitialAdLoader
                val callback = fifth as (AdResult) -> Unit
                val error = sixth as AdRequestError
                // Mirrors the success path: finish, cancel the deadline, drop the loader, then
                // report "load_" plus the error code.
                if (!finished.element) {
                    finished.element = true
                    MainThread.removeCallbacks(deadline)
                    source.listeners.remove(loader)
                    val reason = "load_" + error.code
                    callback.invoke(LoadFailure(reason))
                }
                Unit
            }
            else -> {
                val unavailable = VerificationError.Unavailable
                val repository = first as ConfigApiRepository
                val context = second as Context
                val endpoint = third as ConfigApiEndpoint
                val request = fourth as ConfigRequest
                val session = fifth as ProbeScope
                val lease = sixth as ConfigApiRequestLease
                val url = endpoint.url
                val outcome = runCatching {
                    // One device snapshot is taken and handed both to the body builder and to the
                    // response parser, so both use the same values.
                    val device = UsageTracker.nextSnapshot(context)
                    val body = ConnectionTrace.trace(
                        "config_request_prepare",
                        "",
                        TaskRunner(repository, context, request, device, 6),
                    ) as ByteArray
                    session.ensureActive()
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    // Connect and read are each limited to 4000 ms.
                    connection.connectTimeout = 4000
                    connection.readTimeout = 4000
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept", "application/json")
                    // The connection's closer is registered with the session; the returned handle
                    // is closed in the finally block on every path, together with disconnect.
                    val handle = session.register(ConnectionCloser(connection, 0))
                    try {
                        session.ensureActive()
                        // The attempt time is on disk before the request goes out.
                        lease.markAttemptStarted()
                        val response = ConnectionTrace.trace("config_http", "") {
                            connection.outputStream.use { it.write(body) }
                            val code = connection.responseCode
                            // Non-2xx replies are read from errorStream, which may be null; for
                            // example a 404 with no body becomes (404, "").
                            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                            Pair(code, stream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty())
                        } as Pair<*, *>
                        val status = (response.first as Number).toInt()
                        val responseBody = response.second as String
                        // Only 2xx replies are parsed; a 503, for example, becomes Unavailable
                        // with the message "Config API HTTP 503".
                        if (status in 200..299) {
                            val parsed = runCatching { JSONObject(responseBody) }
                            // Malformed JSON returns InvalidResponse.
                            if (parsed.exceptionOrNull() == null) {
                                val json = parsed.getOrThrow()
                                // The session is checked again after parsing, before the
                                // repository interprets the JSON.
                                session.ensureActive()
                                // The HTTP status is attached to the outcome the repository builds
                                // from the JSON.
                                ConfigApiRepository.withStatusCode(
                                    repository.parseResponse(json, request, CallbackDispatcher(repository, session, context, device, 14)),
                                    status,
                                )
                            } else {
                                ProbeFailure2(VerificationError.InvalidResponse, "Config API response is not valid JSON", null)
                            }
                        } else {
                            ProbeFailure2(unavailable, "Config API HTTP $status", null)
                        }
                    } finally {
                        handle.close()
                        connection.disconnect()
                    }
                }
                // runCatching also catches cancellation, so CancellationException is rethrown here
                // to propagate instead of becoming a ProbeFailure2.
                val error = outcome.exceptionOrNull()
                if (error != null) {
                    if (error is CancellationException) {
                        throw error
                    }
                    // The session is checked again before the error is logged and turned into a
                    // failure.
                    session.ensureActive()
                    // The trace gets only the exception's class name; the message goes only into
                    // the returned failure.
                    ConnectionTrace.recordEvent("config_request_error", "type=" + error.javaClass.simpleName)
                    val message = error.message ?: ""
                    // A null or blank message falls back to "Config API request failed".
                    ProbeFailure2(unavailable, if (message.isBlank()) "Config API request failed" else message, null)
                } else {
                    // Both success-path results, the parsed outcome and the ProbeFailure2 values,
                    // are read back here as a ProbeOutcome.
                    outcome.getOrNull() as ProbeOutcome
                }
            }
        }
    }
}
