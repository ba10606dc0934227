/*
 * Main-thread action that applies one event to a VungleInterstitialAd, chosen by mode: 0 click, 1
 * dismissal, 2 impression, 3 load, and any other value a silent teardown. Click, impression and
 * load reach the callback only while the ad is initialized and not destroyed. Mode 1 and the
 * default both mark the ad destroyed, drop the callback and detach the SDK listener. Only mode 1
 * still tells the old callback it was dismissed, and only on the first teardown.
 */
package ads2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.vungle.ads.BaseAd;

import listeners.AdCallback;


public final class VungleAdAction implements Function0 {

    public final VungleInterstitialAd mAdHandler;
    public final int mode;

    public VungleAdAction(VungleInterstitialAd adHandler, int i){
        mode = i;
        mAdHandler = adHandler;
    }
    @Override
    public final Object invoke() {

        switch (mode) {
            case 0:
            {
                VungleInterstitialAd adHandler = mAdHandler;
                if (adHandler.initialized && !adHandler.destroyed) {
                    AdCallback callback = adHandler.callback;
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }
            }
            return Unit.INSTANCE;
            case 1:
            {
                VungleInterstitialAd ad = mAdHandler;
                if (!ad.destroyed) {
                    ad.destroyed = true;
                    AdCallback callback = ad.callback;
                    ad.callback = null;
                    // The callback was read before being cleared, so onAdDismissed can still run
                    // after the SDK listener is detached.
                    BaseAd a = ad.vungleAd;
                    if (a != null) {
                        a.setAdListener(null);
                    }
                    ad.vungleAd = null;
                    if (callback != null) {
                        callback.onAdDismissed();
                    }
                }
            }
            return Unit.INSTANCE;
            case 2:
            {
                VungleInterstitialAd ad = mAdHandler;
                if (ad.initialized && !ad.destroyed) {
                    AdCallback adCallback = ad.callback;
                    if (adCallback != null) {
                        adCallback.onAdImpression();
                    }
                }
            }
            return Unit.INSTANCE;
            case 3:
            {
                VungleInterstitialAd ad = mAdHandler;
                if (ad.initialized && !ad.destroyed) {
                    AdCallback adCallback = ad.callback;
                    if (adCallback != null) {
                        adCallback.onAdLoaded();
                    }
                }
            }
            return Unit.INSTANCE;
            default: {
                VungleInterstitialAd ad1 = mAdHandler;
                // The default also sets initialized, and it runs even when the ad is already
                // destroyed, so repeating it is harmless and modes 0, 2 and 3 stay blocked
                // afterwards by destroyed.
                ad1.initialized = true;
                ad1.destroyed = true;
                ad1.callback = null;
                BaseAd a = ad1.vungleAd;
                if (a != null) {
                    a.setAdListener(null);
                }
                ad1.vungleAd = null;
                return Unit.INSTANCE;
            }
        }
    }
}
