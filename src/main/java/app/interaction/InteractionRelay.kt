package app.interaction

import ads2.BigoInterstitialAd
import ads2.InterstitialCleanupAction
import ads2.MainThread
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

/**
 * Passes the events of a Bigo interstitial's show to its wrapper on the main thread. A show
 * error tears the ad down once and ends the show with "show_<code>".
 */
class InteractionRelay(private val pool: BigoInterstitialAd) : AdInteractionListener {
    override fun onAdOpened() = MainThread.runOnMainThread(InterstitialCleanupAction(pool, 1))

    override fun onAdClosed() = MainThread.runOnMainThread(InterstitialCleanupAction(pool, 2))

    override fun onAdImpression() = MainThread.runOnMainThread(InterstitialCleanupAction(pool, 3))

    override fun onAdClicked() = MainThread.runOnMainThread(InterstitialCleanupAction(pool, 4))

    override fun onAdError(error: AdError) = MainThread.runOnMainThread {
        if (!pool.finished) {
            pool.finished = true
            val callback = pool.callback
            pool.callback = null
            val ad = pool.ad
            pool.ad = null
            try {
                ad?.setAdInteractionListener(null)
                ad?.destroy()
            } catch (_: Exception) {
            }
            callback?.finish("show_" + error.code)
        }
    }
}
