package com.zero.ping.vpn

import android.app.Application
import ads.ConfigPair
import app.analytics.AnalyticsTracker
import app.billing.EntitlementManager
import app.config.NodePoolStateStore
import app.dispatch3.DispatchTask
import app.nodepool.StartupTask

/**
 * The process start: analytics, the node ping-state cache and the interstitial ad stack (the
 * launcher screen starts the Remote Config fetch).
 */
class ZeroPingApplication : Application() {
    /** The ad stack: its environment (config) and the interstitial controller (policy). */
    lateinit var ads: ConfigPair

    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.INSTANCE.init(this)
        // The install's first start is told once.
        val analytics = getSharedPreferences("zeroping_analytics", MODE_PRIVATE)
        if (!analytics.getBoolean("first_open_logged", false)) {
            analytics.edit().putBoolean("first_open_logged", true).apply()
            AnalyticsTracker.INSTANCE.logEvent("app_first_open", emptyMap<String, String>())
        }
        NodePoolStateStore.initialize(this)
        // Diagnostics left by an earlier process are cleared in the background.
        NodePoolStateStore.executor.execute(StartupTask(this, 5))
        // The ad stack reads the premium entitlement, so it is opened first.
        EntitlementManager.init(this)
        ads = DispatchTask(21, this).invoke() as ConfigPair
    }

    companion object {
        /** Launcher screens created from scratch in this process; the launch ad is for the first. */
        @JvmStatic
        var startCount = 0

        /** Read by the analytics sink (ReviewLambdaDispatcher kind 16). */
        @JvmStatic
        var startupState: Any? = null
    }
}
