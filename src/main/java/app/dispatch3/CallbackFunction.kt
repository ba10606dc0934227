/*
 * Runs one of three callbacks picked by kind, reading its captured values from dataA to dataC and
 * the call argument from value, so the constructor arguments must match the kind they are cast
 * for. Kind 13 reacts to a finished interstitial load, kind 14 continues an ad load once an
 * allowed flag arrives, and every other kind rewrites one entry of a mutable string-keyed map.
 */
package app.dispatch3

import ads.AdConfiguration
import ads.AdSourceScheduler
import ads.InterstitialController
import ads.loader.SwitchCallback
import ads2.AdSdkAdapter
import app.ads.AdLoadState
import app.ads.LoadResult
import app.config.ConfigParser
import kotlin.jvm.internal.Ref

class CallbackFunction(
    val kind: Int,
    val dataA: Any?,
    val dataB: Any?,
    val dataC: Any?,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            13 -> {
                val controller = dataA as InterstitialController
                val pending = dataB as Ref.ObjectRef<*>
                val registry = dataC as AdConfiguration
                val event = value as LoadResult
                // Identity check: the controller is only reset when its pending load is still the
                // one captured in this callback, so a result for a load that has since been
                // replaced is ignored.
                if (controller.pendingLoad === pending.element) {
                    controller.pendingLoad = null
                    controller.tryStartLoad()
                }
                Unit
            }
            14 -> {
                val request = dataA as AdLoadState
                val tracker = dataB as AdSourceScheduler
                val source = dataC as AdSdkAdapter
                val allowed = value as Boolean
                // Cancellation is read once up front; a cancelled request gets no completeLoad
                // call at all.
                val cancelled = request.cancelled.get()
                val slot = request.source
                if (!cancelled) {
                    // Loading goes ahead only when allowed is true and the selector returns null
                    // for the slot. Allowed false gives "initialization_failed"; allowed true with
                    // a non-null selector result gives "policy_changed".
                    if (allowed && request.sourceSelector.invoke(slot, true) == null) {
                        val outcome = runCatching {
                            request.isLoading = true
                            val analytics = request.trace
                            val params = analytics.baseParams(request.loadIdentity)
                            val stage = mapOf("ad_stage" to "loading")
                            tracker.logEvent(analytics, slot, "ad_load_start", params + stage)
                            // Second cancellation check after the start event is logged. The
                            // return leaves invoke itself, so showAd is skipped and completeLoad
                            // is not called, while isLoading stays true.
                            if (request.cancelled.get()) {
                                return Unit
                            }
                            source.showAd(tracker.context, slot.slot.unitId, SwitchCallback(tracker, 25, request))
                        }
                        // Any exception from logging or showAd ends the load as "sdk_exception"
                        // with a null result.
                        if (outcome.exceptionOrNull() != null) {
                            tracker.completeLoad(request, null, "sdk_exception")
                        }
                    } else {
                        tracker.completeLoad(request, null, if (allowed) "policy_changed" else "initialization_failed")
                    }
                }
                Unit
            }
            else -> {
                val prefix = dataA as String
                val name = dataB as String
                val transform = dataC as (Any?) -> Any?
                val map = value as MutableMap<String, Any?>
                // The transform receives the current value, or null when the key is absent, and
                // its result is stored even if it is null.
                val key = ConfigParser.joinNonBlank(prefix, name)
                map[key] = transform.invoke(map[key])
                Unit
            }
        }
    }
}
