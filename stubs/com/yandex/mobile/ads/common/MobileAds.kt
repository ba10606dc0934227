// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.common), which Maven Central does not
// serve: only the members the app calls. Initialization always completes, on the main thread.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    @JvmStatic
    fun setUserConsent(consent: Boolean) {}

    @JvmStatic
    fun setLocationTracking(enabled: Boolean) {}

    @JvmStatic
    fun setAppAdAnalyticsReporting(enabled: Boolean) {}

    @JvmStatic
    fun enableLogging(enabled: Boolean) {}

    @JvmStatic
    fun initialize(context: Context, listener: InitializationListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationCompleted() }
    }
}

class AdRequest private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

open class AdError(val description: String)

class AdRequestError(val code: Int, description: String) : AdError(description)

class ImpressionData(val rawData: String)
