package com.zero.ping.vpn

import android.app.Application
import app.analytics.AnalyticsTracker
import app.config.NodePoolStateStore
import app.config.RemotePolicyProvider
import app.nodepool.StartupTask

/**
 * The process start: analytics, the Remote Config fetch and the node ping-state cache.
 */
class ZeroPingApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.INSTANCE.init(this)
        RemotePolicyProvider.fetchRemotePolicy(this) {}
        NodePoolStateStore.initialize(this)
        // Diagnostics left by an earlier process are cleared in the background.
        NodePoolStateStore.executor.execute(StartupTask(this, 5))
    }
}
