package ads2

import android.app.Activity
import app.tasks2.CapturedTask
import listeners.AdCallback
import sg.bigo.ads.api.InterstitialAd

/**
 * A loaded Bigo interstitial. [started] is set once a show begins, [finished] once it is torn
 * down; [permitted] is asked again before showing.
 */
class BigoInterstitialAd(
    @JvmField var ad: InterstitialAd?,
    @JvmField val permitted: () -> Boolean,
) : InterstitialAdApi {
    @JvmField var started = false
    @JvmField var finished = false
    @JvmField var callback: AdCallback? = null

    override fun destroy() {
        MainThread.runOnMainThread(InterstitialCleanupAction(this, 0))
    }

    override fun show(activity: Activity, adCallback: AdCallback) {
        MainThread.runOnMainThread(CapturedTask(15, this, activity, adCallback))
    }
}
