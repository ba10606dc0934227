// Stand-in for the Vungle (Liftoff Monetize) SDK, which Maven Central does not serve: only the
// members the app calls. Init and every load succeed; play reports start, impression and end in
// turn. Callbacks arrive on the main thread.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

interface InitializationListener {
    fun onSuccess()

    fun onError(vungleError: VungleError)
}

class VungleError(val code: Int, val errorMessage: String = "")

class VungleAds private constructor() {
    companion object {
        @Volatile
        private var initialized = false

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun init(context: Context, appId: String, callback: InitializationListener) {
            Handler(Looper.getMainLooper()).post {
                initialized = true
                callback.onSuccess()
            }
        }
    }
}

object VunglePrivacySettings {
    @JvmStatic
    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String?) {}
}

class AdConfig {
    /** The stand-in's ads have no player screen to leave. */
    fun setBackButtonImmediatelyEnabled(enabled: Boolean) {}
}

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)

    fun onAdStart(baseAd: BaseAd)

    fun onAdImpression(baseAd: BaseAd)

    fun onAdEnd(baseAd: BaseAd)

    fun onAdClicked(baseAd: BaseAd)

    fun onAdLeftApplication(baseAd: BaseAd)

    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)

    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

interface InterstitialAdListener : BaseAdListener

open class BaseAd(val context: Context, val placementId: String, val adConfig: AdConfig) {
    var adListener: BaseAdListener? = null
    private var loaded = false
    protected val handler = Handler(Looper.getMainLooper())

    fun load(adMarkup: String? = null) {
        handler.post {
            loaded = true
            adListener?.onAdLoaded(this)
        }
    }

    fun canPlayAd(): Boolean = loaded
}

class InterstitialAd(context: Context, placementId: String, adConfig: AdConfig) :
    BaseAd(context, placementId, adConfig) {
    fun play(context: Context? = null) {
        handler.post { adListener?.onAdStart(this) }
        handler.post { adListener?.onAdImpression(this) }
        handler.post { adListener?.onAdEnd(this) }
    }
}
