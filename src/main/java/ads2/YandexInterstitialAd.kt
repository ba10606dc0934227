package ads2

import android.app.Activity
import app.dispatch3.DispatchTask
import app.tasks2.CapturedTask
import com.yandex.mobile.ads.interstitial.InterstitialAd
import listeners.AdCallback

/**
 * A loaded Yandex interstitial. [shown] is set once it is shown or released; [permitted] is asked
 * again before showing.
 */
class YandexInterstitialAd(
    @JvmField var ad: InterstitialAd?,
    @JvmField val permitted: DispatchTask,
) : InterstitialAdApi {
    @JvmField var shown = false

    override fun destroy() {
        MainThread.runOnMainThread(DispatchTask(19, this))
    }

    override fun show(activity: Activity, adCallback: AdCallback) {
        MainThread.runOnMainThread(CapturedTask(19, this, activity, adCallback))
    }
}
