/*
 * Adapts one ad network to AdSdkAdapter. isBlank trims a candidate app id and keeps it in appId
 * only if it fits the allowed pattern, is not a placeholder id, and agrees with the process-wide
 * lockedAppId. showAd and loadAd send their work to the main thread. completePending closes an
 * initialization round and answers every queued callback. deliverAdResult lets each load answer at
 * most once.
 */
package ads2

import ads.SessionProvider
import android.content.Context
import app.dispatch3.ResultMapper
import app.tasks2.CapturedTask
import app.tasks2.TaskRunner2
import java.util.Locale
import kotlin.jvm.internal.Ref

class AppIdValidatingAdSdk(
    val permissionCheck: SessionProvider,
) : AdSdkAdapter {
    @Volatile
    var appId: String = ""

    var initialized = false
    @JvmField
    var generation = 0
    var timeoutTask: TaskRunner2? = null
    val pendingCallbacks = ArrayList<(InitResult) -> Unit>()

    override fun getName(): String = "BigoAdsManip"

    /**
     * Returns true and stores the trimmed id only when every check passes; e.g. " TEST " trims to
     * "TEST" and matches the pattern, but its lowercase form "test" is reserved, so false comes
     * back and appId keeps its old value.
     */
    override fun isBlank(raw: String): Boolean {
        val candidate = raw.trim()
        if (!appIdPattern.matches(candidate)) return false
        if (candidate.lowercase(Locale.ROOT) in reservedIds) return false

        // The lock lives in the companion, so it is shared by all instances; while lockedAppId is
        // non-null, only that exact id is accepted.
        synchronized(lock) {
            val locked = lockedAppId
            if (locked != null && locked != candidate) return false
            appId = candidate
            return true
        }
    }

    override fun showAd(context: Context, appId: String, callback: (AdResult) -> Any?) {
        MainThread.runOnMainThread(CapturedTask(13, this, callback, appId))
    }

    override fun loadAd(context: Context, callback: ResultMapper) {
        MainThread.runOnMainThread(CapturedTask(14, this, callback, context))
    }

    fun completePending(result: InitResult) {
        generation++
        initialized = false
        MainThread.removeCallbacks(timeoutTask)
        timeoutTask = null
        // Copying before clearing means a callback that queues another one while running adds to
        // the emptied list, not to the one being iterated.
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()

        // Permission is read at delivery time, so a success that comes after permission was
        // withdrawn reaches callers as request_not_allowed.
        val actualResult = when {
            isPermitted() -> result
            else -> InitFailure("request_not_allowed")
        }

        callbacks.forEach { it(actualResult) }
    }

    /**
     * Any provider result other than a Boolean makes this cast throw.
     */
    fun isPermitted(): Boolean = permissionCheck.invoke() as Boolean

    companion object {
        val appIdPattern = Regex("[A-Za-z0-9_-]{1,128}")
        val reservedIds = setOf("demo", "test", "your_app_id", "your_slot_id", "app_id", "slot_id")
        val lock = Any()

        @Volatile
        var lockedAppId: String? = null

        // Passes an ad result on only once; an ad that arrives late or is no longer allowed is destroyed.
        @JvmStatic
        fun deliverAdResult(
            completed: Ref.BooleanRef,
            timeoutTask: TaskRunner2,
            sdk: AppIdValidatingAdSdk,
            callback: (AdResult) -> Unit,
            result: AdResult,
        ) {
            // A later result, e.g. one that arrives after the timeout already answered, is
            // dropped, and any ad it carries is destroyed.
            if (completed.element) {
                if (result is AdSuccess) {
                    result.ad.destroy()
                }
                return
            }
            // Setting the flag before cancelling the timeout makes whichever path runs first the
            // only one that reaches the callback.
            completed.element = true
            MainThread.removeCallbacks(timeoutTask)
            if (result is AdSuccess && !sdk.isPermitted()) {
                result.ad.destroy()
                callback.invoke(LoadFailure("request_not_allowed"))
                return
            }
            callback.invoke(result)
        }
    }
}
