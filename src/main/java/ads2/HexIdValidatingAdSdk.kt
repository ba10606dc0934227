/*
 * Adapts a second ad network to AdSdkAdapter, in the same shape as the app-id variant: isBlank
 * validates and stores an id under the shared companion lock, showAd and loadAd run their tasks on
 * the main thread, and completePending ends an initialization round. Here the id must be a
 * 24-digit hex string, and no placeholder ids are rejected. deliverAdResult hands the callback at
 * most one result and destroys any ad that is late or not permitted.
 */
package ads2

import ads.SessionProvider
import android.content.Context
import app.dispatch3.ResultMapper
import app.tasks2.CapturedTask
import app.tasks2.TaskRunner
import app.tasks2.TaskRunner2
import kotlin.jvm.internal.Ref

class HexIdValidatingAdSdk(
    val permissionCheck: SessionProvider,
) : AdSdkAdapter {
    @Volatile
    var appId: String = ""

    var initialized = false
    @JvmField
    var generation = 0
    var timeoutTask: TaskRunner2? = null
    val pendingCallbacks = ArrayList<(InitResult) -> Unit>()

    override fun getName(): String = "LiftoffManip"

    /**
     * After trimming, the id must be exactly 24 hex digits of either case; e.g. "
     * 0123456789abcdef01234567 " passes and is stored without its spaces, while a 23-digit id
     * returns false.
     */
    override fun isBlank(raw: String): Boolean {
        val candidate = raw.trim()
        if (!hexIdPattern.matches(candidate)) return false

        // Checking lockedAppId and writing appId under one lock keeps another thread from changing
        // the lock between the two steps.
        synchronized(lock) {
            val locked = lockedAppId
            if (locked != null && locked != candidate) return false
            appId = candidate
            return true
        }
    }

    override fun showAd(context: Context, appId: String, callback: (AdResult) -> Any?) {
        // Unlike loadAd, this task is also given the context along with the app id.
        MainThread.runOnMainThread(TaskRunner(this, callback, appId, context, 2))
    }

    override fun loadAd(context: Context, callback: ResultMapper) {
        MainThread.runOnMainThread(CapturedTask(16, this, callback, context))
    }

    fun completePending(result: InitResult) {
        // Every completion increments generation and clears the timeout before any callback runs,
        // so a timeout cannot fire after the round is answered.
        generation++
        initialized = false
        MainThread.removeCallbacks(timeoutTask)
        timeoutTask = null
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()

        // If the permission check is false at this moment, every waiting callback gets
        // request_not_allowed in place of the real result.
        val actualResult = when {
            isPermitted() -> result
            else -> InitFailure("request_not_allowed")
        }

        callbacks.forEach { it(actualResult) }
    }

    fun isPermitted(): Boolean = permissionCheck.invoke() as Boolean

    companion object {
        val hexIdPattern = Regex("[a-fA-F0-9]{24}")
        val appIdPattern = Regex("[A-Za-z0-9_-]{1,128}")
        val lock = Any()

        @Volatile
        var lockedAppId: String? = null

        // Passes an ad result on only once; an ad that arrives late or is no longer allowed is destroyed.
        @JvmStatic
        fun deliverAdResult(
            completed: Ref.BooleanRef,
            timeoutTask: TaskRunner2,
            sdk: HexIdValidatingAdSdk,
            callback: (AdResult) -> Unit,
            result: AdResult,
        ) {
            if (completed.element) {
                if (result is AdSuccess) {
                    result.ad.destroy()
                }
                return
            }
            completed.element = true
            MainThread.removeCallbacks(timeoutTask)
            // A success is turned into a failure when permission is gone, and its ad is destroyed
            // rather than passed on.
            if (result is AdSuccess && !sdk.isPermitted()) {
                result.ad.destroy()
                callback.invoke(LoadFailure("request_not_allowed"))
                return
            }
            callback.invoke(result)
        }
    }
}
