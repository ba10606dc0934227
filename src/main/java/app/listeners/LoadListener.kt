package app.listeners

import ads2.AdResult
import ads2.AdSuccess
import ads2.AppIdValidatingAdSdk
import ads2.HexIdValidatingAdSdk
import ads2.LoadFailure
import ads2.MainThread
import ads2.VungleAdAction
import ads2.VungleInterstitialAd
import app.dispatch3.ConfigTask
import app.tasks2.TaskRunner2
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import kotlin.jvm.internal.Ref
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd

/**
 * The SDK listener of one interstitial load; kind picks the SDK: 5 Bigo, 6 Vungle (which also
 * reports the show), 7 Yandex. Every event moves to the main thread, where the shared done flag
 * in first lets only one result through.
 */
class LoadListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val kind: Int,
) : AdLoadListener<InterstitialAd>, InterstitialAdListener, InterstitialAdLoadListener {

    // Bigo (kind 5): first done flag, second loaded-ad ref, third sdk, fourth timeout, fifth callback.
    override fun onAdLoaded(ad: InterstitialAd) =
        MainThread.runOnMainThread(ConfigTask(first, ad, second, third, fourth, fifth, 2))

    override fun onError(error: AdError) = MainThread.runOnMainThread {
        AppIdValidatingAdSdk.deliverAdResult(
            first as Ref.BooleanRef, fourth as TaskRunner2, third as AppIdValidatingAdSdk,
            fifth as (AdResult) -> Unit, LoadFailure("load_" + error.code),
        )
    }

    // Vungle (kind 6): first done flag, second wrapper, third timeout, fourth sdk, fifth callback.
    override fun onAdLoaded(baseAd: BaseAd) = MainThread.runOnMainThread {
        HexIdValidatingAdSdk.deliverAdResult(
            first as Ref.BooleanRef, third as TaskRunner2, fourth as HexIdValidatingAdSdk,
            fifth as (AdResult) -> Unit, AdSuccess(second as VungleInterstitialAd),
        )
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) =
        MainThread.runOnMainThread(ConfigTask(first, second, adError, third, fourth, fifth, 3))

    override fun onAdStart(baseAd: BaseAd) = MainThread.runOnMainThread(VungleAdAction(second as VungleInterstitialAd, 3))

    override fun onAdImpression(baseAd: BaseAd) = MainThread.runOnMainThread(VungleAdAction(second as VungleInterstitialAd, 2))

    override fun onAdClicked(baseAd: BaseAd) = MainThread.runOnMainThread(VungleAdAction(second as VungleInterstitialAd, 0))

    override fun onAdEnd(baseAd: BaseAd) = MainThread.runOnMainThread(VungleAdAction(second as VungleInterstitialAd, 1))

    override fun onAdLeftApplication(baseAd: BaseAd) {}

    // A play error ends the show once with "show_<code>", after the listener and ad are dropped.
    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) = MainThread.runOnMainThread {
        val wrapper = second as VungleInterstitialAd
        if (!wrapper.destroyed) {
            wrapper.destroyed = true
            val callback = wrapper.callback
            wrapper.callback = null
            wrapper.vungleAd?.adListener = null
            wrapper.vungleAd = null
            callback?.finish("show_" + adError.code)
        }
    }

    // Yandex (kind 7): first done flag, second timeout, third sdk, fourth loader, fifth callback.
    override fun onAdLoaded(interstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd) =
        MainThread.runOnMainThread(ConfigTask(first, interstitialAd, second, third, fourth, fifth, 4))

    override fun onAdFailedToLoad(error: AdRequestError) =
        MainThread.runOnMainThread(ConfigTask(first, second, third, fourth, fifth, error, 5))
}
