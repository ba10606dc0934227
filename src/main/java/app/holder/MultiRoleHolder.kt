/*
 * Forwards interstitial ad show events to the AdCallback in secondary while the Ref.BooleanRef in
 * primary is still false. Dismissal and show failure end the session: whichever comes first sets
 * the flag, removes this listener from the InterstitialAd in tertiary and reports to the callback
 * once. After that, every later event is dropped. Each handler casts the slots with as, so they
 * must already hold these types when the first event arrives.
 */
package app.holder

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import kotlin.jvm.internal.Ref
import listeners.AdCallback

/**
 * Holder whose role is chosen by [kind]; the three slots are interpreted per role.
 */
class MultiRoleHolder : InterstitialAdEventListener {
    val kind: Int

    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null


    constructor(kind: Int, primary: Any?, secondary: Any?, tertiary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    override fun onAdClicked() {
        if (!(primary as Ref.BooleanRef).element) {
            (secondary as AdCallback).onAdClicked()
        }
    }

    override fun onAdDismissed() {
        val done = primary as Ref.BooleanRef
        if (done.element) {
            return
        }
        // The flag is set before the listener is removed and the callback runs. A second terminal
        // event, such as a failure after a dismissal, then returns at the check above.
        done.element = true
        (tertiary as InterstitialAd).setAdEventListener(null)
        (secondary as AdCallback).onAdDismissed()
    }

    override fun onAdFailedToShow(error: AdError) {
        val done = primary as Ref.BooleanRef
        if (done.element) {
            return
        }
        done.element = true
        (tertiary as InterstitialAd).setAdEventListener(null)
        (secondary as AdCallback).finish("show_failed")
    }

    override fun onAdImpression(data: ImpressionData?) {
        if (!(primary as Ref.BooleanRef).element) {
            (secondary as AdCallback).onAdImpression()
        }
    }

    /**
     * A shown event reaches the callback as onAdLoaded.
     */
    override fun onAdShown() {
        if (!(primary as Ref.BooleanRef).element) {
            (secondary as AdCallback).onAdLoaded()
        }
    }
}
