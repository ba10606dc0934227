package app.dispatch3

import android.content.Context
import ads.ConfigPair
import ads.InterstitialController
import ads.SessionProvider
import ads2.AdMobAdapter
import ads2.AppIdValidatingAdSdk
import ads2.HexIdValidatingAdSdk
import ads2.InitFailure
import ads2.YandexInterstitialAd
import ads2.YandexMobileAdsAdapter
import app.ads.AdController
import app.review.ReviewLambdaDispatcher
import app.usage.UsageTracker
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.zero.ping.vpn.ZeroPingApplication
import java.util.concurrent.CountDownLatch

/**
 * Runs one of many unrelated tasks chosen by kind. Each kind casts payload to its own type, so a
 * kind paired with the wrong payload fails with ClassCastException when invoked.
 */
class DispatchTask(
    val kind: Int,
    val payload: Any?,
) : () -> Any? {
    /**
     * Builds the kind 18 task, which reports the consent or publisher failure to callback; source
     * and context are not kept.
     */
    constructor(source: AdMobAdapter, callback: ResultMapper, context: Context) : this(18, callback)

    override fun invoke(): Any? {
        return when (kind) {
            18 -> {
                (payload as ResultMapper).invoke(InitFailure("consent_or_publisher_unavailable"))
                Unit
            }
            19 -> {
                val holder = payload as YandexInterstitialAd
                holder.shown = true
                // The listener is detached before the reference is cleared, so the ad cannot call
                // back into a holder marked as done.
                val ad: InterstitialAd? = holder.ad
                ad?.setAdEventListener(null)
                holder.ad = null
                Unit
            }
            20 -> (payload as YandexMobileAdsAdapter).permissionCheck.invoke() as Boolean
            21 -> {
                val context: Context = payload as ZeroPingApplication
                val listener = { UsageTracker.readSnapshot(context) }
                val callback = ReviewLambdaDispatcher(16)
                val applicationContext = context.applicationContext
                val environment = AdController(applicationContext)
                // Sources are listed in this order, Yandex, AdMob, Vungle, Bigo, and each gets its
                // own SessionProvider index from 2 to 5; index 6 goes to the controller.
                val sources = listOf(
                    YandexMobileAdsAdapter(SessionProvider(environment, 2), false),
                    AdMobAdapter(SessionProvider(environment, 3), false),
                    HexIdValidatingAdSdk(SessionProvider(environment, 4)),
                    AppIdValidatingAdSdk(SessionProvider(environment, 5)),
                )
                ConfigPair(
                    environment,
                    InterstitialController(applicationContext, sources, false, listener, callback, SessionProvider(environment, 6)),
                )
            }
            25 -> {
                (payload as CountDownLatch).countDown()
                Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
