// Stand-in for Bigo Ads interstitials: every load succeeds, and show reports opened, impression
// and closed in turn on the main thread.
package sg.bigo.ads.api

import android.app.Activity
import android.os.Handler
import android.os.Looper

class AdConfig private constructor(val appId: String) {
    class Builder {
        private var appId = ""

        fun setAppId(appId: String) = apply { this.appId = appId }

        fun setDebug(debug: Boolean) = this

        fun build() = AdConfig(appId)
    }
}

class AdError(val code: Int, val message: String)

interface AdLoadListener<T> {
    fun onError(error: AdError)

    fun onAdLoaded(ad: T)
}

interface AdInteractionListener {
    fun onAdError(error: AdError)

    fun onAdImpression()

    fun onAdClicked()

    fun onAdOpened()

    fun onAdClosed()
}

class InterstitialAdRequest private constructor(val slotId: String) {
    class Builder {
        private var slotId = ""

        fun withSlotId(slotId: String) = apply { this.slotId = slotId }

        fun build() = InterstitialAdRequest(slotId)
    }
}

class InterstitialAdLoader private constructor(private val listener: AdLoadListener<InterstitialAd>?) {
    class Builder {
        private var listener: AdLoadListener<InterstitialAd>? = null

        fun withAdLoadListener(listener: AdLoadListener<InterstitialAd>) = apply { this.listener = listener }

        fun build() = InterstitialAdLoader(listener)
    }

    fun loadAd(request: InterstitialAdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(InterstitialAd(request.slotId)) }
    }
}

class InterstitialAd internal constructor(val slotId: String) {
    private var listener: AdInteractionListener? = null

    val isExpired: Boolean get() = false

    fun setAdInteractionListener(listener: AdInteractionListener?) {
        this.listener = listener
    }

    /**
     * Nothing is drawn and the activity is unused; the real SDK shows a full-screen ad and fires
     * these callbacks as the user sees and dismisses it.
     */
    fun show(activity: Activity) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { listener?.onAdOpened() }
        handler.post { listener?.onAdImpression() }
        handler.post { listener?.onAdClosed() }
    }

    fun destroy() {
        listener = null
    }
}
