package app.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.vpn.ExecutorTask

class AdController(context: Context) {

    private val appContext: Context = context.applicationContext
    @Volatile internal var destroyed = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * lazy defers building GmsAdManager until first use.
     */
    private val managers = lazy { GmsAdManager(appContext) }
    internal var activity: Activity? = null
    internal var counter: Int = 0
    internal var callback: (() -> Unit)? = null

    internal fun isManipulatorAllowed(instanceName: String): Boolean {
        // AdMob is never manipulated; the other known networks only while not destroyed.
        return when (instanceName) {
            "LiftoffManip", "YandexMobileAdsManip", "BigoAdsManip" -> !destroyed
            "AdMobManip" -> false
            else -> false
        }
    }

    internal fun runOnMainThread(block: () -> Unit) {
        // Runs inline on the main thread; from any other thread the block is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(ExecutorTask(4, block))
        }
    }
}
