// Stand-in for Yandex Mobile Ads interstitials: every load succeeds, and show reports shown,
// impression and dismissed in turn on the main thread.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)

    fun onAdFailedToLoad(error: AdRequestError)
}

interface InterstitialAdEventListener {
    fun onAdShown()

    fun onAdFailedToShow(adError: AdError)

    fun onAdDismissed()

    fun onAdClicked()

    fun onAdImpression(impressionData: ImpressionData?)
}

class InterstitialAd internal constructor(val adUnitId: String) {
    private var listener: InterstitialAdEventListener? = null

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    /**
     * The activity is ignored and nothing is drawn, so dismissed follows at once, whereas the real
     * SDK reports dismissed only when the user closes the ad.
     */
    fun show(activity: Activity) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { listener?.onAdShown() }
        handler.post { listener?.onAdImpression(null) }
        handler.post { listener?.onAdDismissed() }
    }
}

class InterstitialAdLoader(context: Context) {
    private var cancelled = false

    fun loadAd(request: AdRequest, listener: InterstitialAdLoadListener) {
        Handler(Looper.getMainLooper()).post {
            if (!cancelled) listener.onAdLoaded(InterstitialAd(request.adUnitId))
        }
    }

    fun cancelLoading() {
        cancelled = true
    }
}
