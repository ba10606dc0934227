/*
 * One class serves many unrelated callbacks and picks its behaviour from the kind number fixed at
 * construction and from the object stored in payload. Each method casts payload to the type it
 * expects, so a call on an instance built for another role throws ClassCastException. The string
 * constructor parses a key map that getKeysFor and verifySignedPayload use for RSA signature
 * checks. The int-only constructor stores either a latch that the success, failure and cancel
 * callbacks release, or a state flow that updateState advances. f and r route webview results
 * either to signal bookkeeping for kind 17 or to the stored requester.
 */
package ads.core

import adclient.AdConfig
import adclient.PagerBinding
import adlog.AdLogger
import adruntime.AdRuntime
import analytics.AnalyticsEventSink
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import apierrors.ServiceException
import appset.AppSetClient
import appsetid.AppSetRequester
import billing.BillingOutcome
import billing.BillingSetupListener
import billing.ProductEntry
import checks.Checks
import com.google.android.gms.internal.ads.c20
import com.google.android.gms.internal.ads.d91
import com.google.android.gms.internal.ads.ib_2
import com.google.android.gms.internal.ads.jb_2
import com.google.android.gms.internal.ads.o90
import com.google.android.gms.internal.ads.rx0
import com.google.android.gms.internal.ads.tl
import com.google.android.gms.internal.ads.ua1
import com.google.android.gms.internal.ads.v0_2
import com.google.android.gms.internal.ads.wx
import com.google.android.gms.internal.ads.z21
import com.google.android.gms.internal.play_billing.r_2
import com.google.android.gms.measurement.api.AppMeasurementSdk
import com.google.android.gms.tasks.Task
import config.AppSettings
import crash.CrashController
import crash.TaskAwaiter
import crash.UncaughtExceptionTask
import eventlog.EventLoggerImpl
import holders.TargetHolder
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.AbstractFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import logsetup.LogSettings
import measurement.MeasurementListener
import measurement.MeasurementSource
import nativead.MediaViewHolder
import org.json.JSONArray
import org.json.JSONObject
import pager.PagerView
import productquery.ProductDetailsQuery
import reporting.EventReporter
import services.ServiceLocator
import session.SessionHandler
import session.SessionLoader
import session.SessionRequests
import session.SessionStore
import settings.SettingsProvider
import signals.SignalGenerator
import signals.WebViewResult
import tasking.TaskResults
import tasks.CancelCallback
import tasks.FailureCallback
import tasks.ResultContinuation
import tasks.SuccessCallback
import tasks.SuccessTransform
import tasks.TaskImpl
import textinput.EditTextHelper
import threads.ThreadChecks
import verification.VerificationFailure
import verification.VerificationResult
import verification.VerificationSuccess
import views.ViewCallback
import wrapping.ValueWrapper
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeoutException

// Shared adapter whose behaviour depends on [kind]; [payload] holds the target object.
@OptIn(ExperimentalCoroutinesApi::class)
class TaskAdapter(val kind: Int, var payload: Any?) : AbstractFlow<Any?>(), ib_2, ResultContinuation,
    BillingSetupListener, AnalyticsEventSink, ViewCallback, d91, SuccessTransform, SuccessCallback,
    FailureCallback, CancelCallback {

    /**
     * Kind 1 keeps the function as payload, and collectSafely runs it as the body of the flow.
     */
    constructor(action: Function2<Any?, Any?, Any?>) : this(1, action)

    /**
     * Kind 10 keeps the parsed key map. Malformed text gives an empty map, which
     * verifySignedPayload reports as missing_public_key.
     */
    constructor(name: String) : this(10, parseConfig(name))

    /**
     * Payload starts null and the flag argument is not kept.
     */
    constructor(type: Int, flag: Boolean) : this(type, payload = null as Any?)

    constructor(kind: Int) : this(kind, payload = null as Any?) {
        // A count of 1 means the first of onSuccess, onFailure or signal releases any waiters, and
        // later countDown calls leave the latch at zero. Every other kind starts at
        // UninitializedState, which updateState replaces with the first state it receives.
        payload = if (kind == 21) CountDownLatch(1) else MutableStateFlow<CacheState>(UninitializedState)
    }

    /**
     * Kind 6 keeps the holder, which sendCachedReports reads back as a TargetHolder. A
     * MeasurementListener wrapping this instance is passed to sdk.
     */
    constructor(sdk: AppMeasurementSdk, holder: TargetHolder) : this(6, holder as Any) {
        val wrapper = MeasurementListener(1, this)
        sdk.a(wrapper)
    }

    /**
     * Kind 14 keeps only the executor as payload, and none of the other arguments are stored.
     */
    constructor(application: Application, handler: Handler, executor: Executor, store: SessionStore, loader: SessionLoader,
        source: MeasurementSource, locator: ServiceLocator, requests: SessionRequests, sessionHandler: SessionHandler) :
        this(14, executor)

    constructor(service: EditText) : this(9, EditTextHelper(service))

    /**
     * A blank or null name returns every key. For a map that is not exactly one "default" entry,
     * the name is looked up directly: with {"a":K1,"b":K2}, "b" gives [K2] and "c" gives null. A
     * lone default key is returned for any name, so {"default":K} with "xyz" gives [K].
     */
    fun getKeysFor(name: String?): List<String>? {
        val map = payload as Map<String, String>
        if (name == null || name.isBlank()) return map.values.toList()
        if (map.size != 1 || !map.containsKey("default")) return map[name]?.let { listOf(it) }
        return map.values.toList()
    }

    /**
     * The payload must be a suspending block with a FlowCollector receiver, as stored by the
     * function constructor; each collection runs it again with the new collector.
     */
    override suspend fun collectSafely(collector: FlowCollector<Any?>) =
        (payload as suspend FlowCollector<Any?>.() -> Unit).invoke(collector)

    /**
     * Nothing happens when the holder has no delegate or the scale type is null. A RemoteException
     * from the delegate is logged and not rethrown.
     */
    fun setImageScaleType(obj: ImageView.ScaleType?) {
        val mediaView = (payload as MediaViewHolder).delegate
        if (mediaView != null && obj != null) {
            try {
                mediaView.f2(ValueWrapper(obj))
            } catch (remoteException: RemoteException) {
                AdLogger.error("Unable to call setMediaViewImageScaleType on delegate", remoteException)
            }
        }
    }

    /**
     * The target index comes from the clicked pager, but it is applied to the binding's pager. For
     * example, current item 2 moves the carousel to 3, and only while user input is enabled there.
     */
    override fun onClick(view: View) {
        val pager = view as PagerView
        val container = payload as PagerBinding
        val next = pager.getCurrentItem() + 1
        val carousel = container.pager as PagerView
        if (carousel.userInputEnabled) {
            carousel.setItem(next, true)
        }
    }

    /**
     * Non-empty event text is stored on the helper before dispatch, unless the tl.Vc flag is set.
     * Codes not listed in the when are ignored.
     */
    fun onOverlayEvent(event: z21) {
        val helper = payload as v0_2
        val lang = event.b
        val code = event.a
        if (!TextUtils.isEmpty(lang)) {
            val feature = tl.Vc
            val manager = AdConfig.instance
            if (!(manager.flags.get(feature) as Boolean)) {
                helper.d = lang
            }
        }

        when (code) {
            // The code is sent back as the "error" value, so 8161 gives {"error":"8161"}.
            8160, 8161, 8162 -> {
                val map = HashMap<String, String>()
                map["error"] = code.toString()
                helper.g("onLMDOverlayFailedToOpen", map)
            }
            // This code clears the helper's stored fields and sends no event.
            8157 -> {
                helper.d = null
                helper.e = null
                helper.c = false
            }
            8153 -> {
                val m = HashMap<String, String>()
                helper.g("onLMDOverlayClicked", m)
            }
            8155 -> {
                val m = HashMap<String, String>()
                helper.g("onLMDOverlayClose", m)
            }
            8152 -> {
                val m = HashMap<String, String>()
                helper.g("onLMDOverlayOpened", m)
            }
        }
    }

    /**
     * Only response code 0 proceeds. Any other code is only logged, and the pending list is left
     * in place.
     */
    override fun onBillingSetupFinished(result: BillingOutcome) {
        val billing = payload as c20
        val responseCode = result.responseCode
        if (responseCode == 0) {
            billing.e()
            // The queued items are swapped out for an empty list before they are handed to d, so a
            // second successful setup does not pass them again.
            if (!(billing.b as List<*>).isEmpty()) {
                val pending = billing.b as List<*>
                billing.b = emptyList<Any>()
                billing.d(pending)
            }
            return
        }
        Log.w("BillingManager", "Billing setup failed: $responseCode")
    }

    /**
     * This only logs; nothing here reconnects.
     */
    override fun onBillingServiceDisconnected() {
        Log.w("BillingManager", "Billing service disconnected")
    }

    /**
     * A null payload fails the check, and null is returned if Checks.fail itself returns.
     * Otherwise the query is built from this adapter.
     */
    fun buildProductDetails(): ProductDetailsQuery? {
        if (payload == null) {
            Checks.fail("Product list must be set to a non empty list.")
            return null
        }
        return ProductDetailsQuery(this)
    }

    /**
     * All three callbacks count down the same latch, so a waiter wakes on whichever outcome
     * arrives first. Each assumes this instance was built with kind 21.
     */
    override fun onFailure(exception: Exception) {
        (payload as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (payload as CountDownLatch).countDown()
    }

    override fun signal() {
        (payload as CountDownLatch).countDown()
    }

    /**
     * When task.j() is false and the task is not canceled, a ServiceException's status code picks
     * the result. Codes 43001 to 43003 and 17 start a new fetch from the client. Codes 15 and
     * 43000 become failed tasks with fixed messages. Any other code, any other error type, and
     * every remaining case return the original task.
     */
    override fun handleAppSetIdResult(task: Task<*>): Any? {
        val helper = payload as AppSetRequester
        if (!task.j() && !(task as TaskImpl<*>).canceled) {
            val error = task.g()
            if (error is ServiceException) {
                val statusCode = error.status.code
                return when (statusCode) {
                    43002, 43003, 43001, 17 -> (helper.client as AppSetClient).fetchInfo()
                    15 -> TaskResults.forException(Exception("The operation to get app set ID timed out. Please try again later."))
                    43000 -> TaskResults.forException(Exception("Failed to get app set ID due to an internal error. Please try again later."))
                    else -> task
                }
            }
        }
        return task
    }

    override fun e(listener: jb_2) {
        (payload as wx).b(listener)
    }

    /**
     * Any element that is not a ProductEntry throws on the cast. Payload is replaced only after
     * both checks pass.
     */
    fun setProducts(list: ArrayList<*>) {
        if (list.isEmpty()) {
            Checks.fail("Product list cannot be empty.")
            return
        }
        // play_pass_subs is left out of the set, so it may be mixed with one other type. For
        // example, "subs" plus "play_pass_subs" passes, but "inapp" plus "subs" gives two types
        // and fails.
        val types = HashSet<Any?>()
        for (detail in list) {
            val typeStr = (detail as ProductEntry).productType
            if (typeStr != "play_pass_subs") {
                types.add(typeStr)
            }
        }
        if (types.size > 1) {
            Checks.fail("All products should be of the same product type.")
            return
        }
        payload = r_2.u(list)
    }

    override fun logAnalyticsEvent(params: Bundle) {
        (payload as EventLoggerImpl).logEvent("clx", "_ae", params)
    }

    /**
     * This loop retries compareAndSet until no other writer changes the value between the read and
     * the write. ReadFailedState and UninitializedState accept any incoming state. A DataState is
     * replaced only by a strictly higher version: with current version 3, incoming 3 keeps the
     * current state and incoming 4 replaces it. FinalState never changes.
     */
    fun updateState(state: CacheState) {
        val mgr = payload as MutableStateFlow<CacheState>
        while (true) {
            val current = mgr.value
            val next = when (current) {
                is ReadFailedState, UninitializedState -> state
                is DataState -> if (state.version > current.version) state else current
                is FinalState -> current
                else -> throw NoWhenBranchMatchedException()
            }
            if (mgr.compareAndSet(current, next)) return
        }
    }

    fun getCurrentState(): CacheState = (payload as MutableStateFlow<*>).value as CacheState

    /**
     * The checks run in a fixed order: signature present, key map non-empty, key id known. Keys
     * are then tried in map order, and the first one that verifies wins. A null or blank kid tries
     * every key.
     */
    fun verifySignedPayload(data: ByteArray, sig: String?, kid: String?): VerificationResult {
        if (sig == null || sig.isBlank()) return VerificationFailure("missing_signature")
        val trustedMap = payload as Map<*, *>
        if (trustedMap.isEmpty()) return VerificationFailure("missing_public_key")
        val keys = getKeysFor(kid) ?: return VerificationFailure("unknown_signature_key_id")
        var idx = 0
        while (idx < keys.size) {
            val publicKey = keys[idx]
            if (verifySignature(data, sig, publicKey)) {
                return VerificationSuccess
            }
            idx++
        }
        return VerificationFailure("signature_mismatch")
    }

    fun handleUncaughtException(settings: SettingsProvider, thread: Thread, error: Throwable) {
        val handler = payload as CrashController
        // Locking the controller makes concurrent uncaught exceptions go through one at a time.
        synchronized(handler) {
            // Values computed for a debug message that is not emitted.
            Objects.toString(error)
            thread.name
            Log.isLoggable("FirebaseCrashlytics", 3)
            ThreadChecks.verify()
            val timestamp = System.currentTimeMillis()
            // The report work runs on the common worker and its result is awaited here. A timeout
            // is logged as a settings-fetch timeout, and any other failure is logged. Neither is
            // rethrown to the crashing thread.
            val task = handler.workers.common.submit(UncaughtExceptionTask(handler, timestamp, error, thread, settings))
            try {
                TaskAwaiter.await(task)
            } catch (ex: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (ex: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", ex)
            }
        }
    }

    /**
     * Both paths return a task that has already completed with null. When settings are null,
     * nothing is sent and reportActionTask is left untouched.
     */
    override fun sendCachedReports(value: Any?): TaskImpl<*> {
        val snapshot = value as AppSettings?
        val callback = payload as TargetHolder
        if (snapshot == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return TaskResults.forResult(null)
        }
        val manager = callback.target as CrashController
        CrashController.checkState(manager)
        // The reports are sent before reportActionTask is completed, after checkState has run on
        // the controller.
        manager.reportManager.sendReports(null, manager.workers.common)
        manager.reportActionTask.complete(null)
        return TaskResults.forResult(null)
    }

    /**
     * The parameter payload shadows the field, so this.payload is the stored object and payload is
     * the incoming result.
     */
    override fun f(payload: Any?) {
        when (kind) {
            17 -> {
                val resp = payload as WebViewResult
                val logLevel = LogSettings.level
                AdLogger.info("Initialized webview successfully for SDKCore.")
                // Only with the tl.eb flag set does success send the "sgs" report with the current
                // attempt count and mark the generator initialized. That mark stops further
                // retries in r.
                if (AdConfig.instance.flags.get(tl.eb) as Boolean) {
                    val signal = this.payload as SignalGenerator
                    val pairs = arrayOf(
                        Pair("se", "query_g"),
                        Pair("ad_format", "BANNER"),
                        Pair("rtype", Integer.toString(6)),
                        Pair("scar", "true"),
                        Pair("sgi_rn", Integer.toString(signal.attempts.get()))
                    )
                    EventReporter.report(signal.reportContext, "sgs", pairs)
                    signal.initialized.set(true)
                }
            }
            else -> {
                val requester = this.payload as o90
                val response = payload as WebViewResult
                // The requester is locked while it receives the wrapped response, so calls from f
                // and r do not interleave on it.
                synchronized(requester) {
                    requester.P1(rx0(18, response))
                }
            }
        }
    }

    /**
     * For kind 17, every failure is reported and logged. A retry follows only while tl.eb is set
     * and no success has been recorded.
     */
    override fun r(cause: Throwable) {
        when (kind) {
            17 -> {
                AdRuntime.instance.exceptionReporter.report("SignalGeneratorImpl.initializeWebViewForSignalCollection", cause)
                val signal = this.payload as SignalGenerator
                val pairs = arrayOf(
                    Pair("sgf_reason", cause.message),
                    Pair("se", "query_g"),
                    Pair("ad_format", "BANNER"),
                    Pair("rtype", Integer.toString(6)),
                    Pair("scar", "true"),
                    Pair("sgi_rn", Integer.toString(signal.attempts.get()))
                )
                EventReporter.report(signal.reportContext, "sgf", pairs)
                val logLevel = LogSettings.level
                AdLogger.error("Failed to initialize webview for loading SDKCore. ", cause)
                val config = AdConfig.instance
                if ((config.flags.get(tl.eb) as Boolean) && !signal.initialized.get()) {
                    // getAndIncrement compares the old count with the tl.fb limit. With a limit of
                    // 3, attempts 0, 1 and 2 retry and attempt 3 stops, so at most three retries
                    // occur.
                    if (signal.attempts.getAndIncrement() < (config.flags.get(tl.fb) as Int)) {
                        signal.initializeWebView()
                    }
                }
            }
            else -> {
                // Other kinds pass the failure message with the code 7 to the requester, under the
                // same lock as f.
                val requester = this.payload as o90
                val message = cause.message
                synchronized(requester) {
                    requester.P1(ua1(message, 7))
                }
            }
        }
    }

    companion object {
        /**
         * The text is accepted in four forms. A JSON array goes to parseKeys. An object with
         * "keys" uses that array. Any other object maps each field to its string value. Text that
         * starts with neither brace nor bracket becomes a single "default" key. JSON that fails to
         * parse gives an empty map.
         */
        private fun parseConfig(input: String): Map<String, String> {
            val cleaned = input.trim()
            if (cleaned.isBlank()) return emptyMap()
            if (!cleaned.startsWith("{", false)) {
                if (cleaned.startsWith("[", false)) {
                    val arr = try { JSONArray(cleaned) } catch (e: Throwable) { null }
                    return if (arr != null) parseKeys(arr) else emptyMap()
                }
                return Collections.singletonMap("default", cleaned)
            }
            val obj = try { JSONObject(cleaned) } catch (e: Throwable) { null }
            if (obj != null) {
                val keysArr = obj.optJSONArray("keys")
                if (keysArr != null) return parseKeys(keysArr)
                return obj.keys().asSequence().map {
                    it to obj.optString(it)
                }.toMap()
            }
            return emptyMap()
        }

        /**
         * Each entry may use key_id or kid for the id, and public_key or key for the key. Entries
         * that are not objects, or whose trimmed id or key is blank, are skipped. A repeated id
         * keeps the last key, so [{"kid":"a","key":"X"},{"kid":"a","key":"Y"}] gives {"a":"Y"}.
         */
        fun parseKeys(arr: JSONArray): Map<String, String> = buildMap {
            val count = arr.length()
            var idx = 0
            while (idx < count) {
                val item = arr.optJSONObject(idx)
                if (item != null) {
                    val keyId = item.optString("key_id", item.optString("kid", "")).trim()
                    val publicKey = item.optString("public_key", item.optString("key", "")).trim()
                    if (!keyId.isBlank() && !publicKey.isBlank()) {
                        put(keyId, publicKey)
                    }
                }
                idx++
            }
        }

        /**
         * PEM header, footer and all whitespace are removed before decoding, so both PEM text and
         * bare base64 are accepted. Bad base64 or key bytes throw, and verifySignature catches
         * that.
         */
        fun parsePublicKey(value: String): PublicKey {
            val cleaned = value
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace(Regex("\\s"), "")
            var spec = X509EncodedKeySpec(decodeBase64(cleaned))
            return KeyFactory.getInstance("RSA").generatePublic(spec)
        }

        // Tries URL-safe decoding first when the text contains URL-safe characters, else the standard alphabet.
        fun decodeBase64(raw: String): ByteArray {
            val trimmed = raw.trim()
            val web = trimmed.contains('-') || trimmed.contains('_')
            // The two flags swap roles, so "ab-_" tries 10 first and then 0, while "ab+/" tries 0
            // first and then 10. An error from the second attempt propagates.
            val altFlag = if (web) 10 else 0
            val origFlag = if (web) 0 else 10
            return try {
                Base64.decode(trimmed, altFlag)
            } catch (e: Throwable) {
                Base64.decode(trimmed, origFlag)
            }
        }

        /**
         * Any failure, such as an unparsable key, malformed signature text or wrong algorithm
         * input, returns false rather than throwing. verifySignedPayload therefore moves on to the
         * next key.
         */
        fun verifySignature(payload: ByteArray, sig: String, key: String): Boolean {
            return try {
                val verifier = Signature.getInstance("SHA256withRSA")
                val keyObj = parsePublicKey(key)
                verifier.initVerify(keyObj)
                verifier.update(payload)
                val sigBytes = decodeBase64(sig)
                verifier.verify(sigBytes)
            } catch (e: Throwable) {
                false
            }
        }
    }
}
