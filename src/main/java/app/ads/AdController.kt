/*
 * Keeps per-app ad state tied to the application context: a destroyed flag, consent information
 * that is fetched lazily, the current activity, a counter and a callback, plus a helper that runs
 * work on the main thread.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.ump.UserMessagingPlatform

class AdController(context: Context) {

    val appContext: Context = context.applicationContext
    /**
     * Volatile, so a value set on one thread is seen by isManipActive on any other thread.
     */
    @Volatile var destroyed = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * lazy defers reading the consent information until first use.
     */
    private val managers = lazy { UserMessagingPlatform.getConsentInformation(appContext) }
    var activity: Activity? = null
    var counter: Int = 0
    var callback: (() -> Unit)? = null

    fun isManipActive(instanceName: String): Boolean {
        // AdMob is never manipulated; the other known networks only while not destroyed.
        return when (instanceName) {
            "LiftoffManip", "YandexMobileAdsManip", "BigoAdsManip" -> !destroyed
            "AdMobManip" -> false
            else -> false
        }
    }

    fun runOnMainThread(block: () -> Any?) {
        // On the main looper the block runs inline and finishes before this returns; from any
        // other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }
}
