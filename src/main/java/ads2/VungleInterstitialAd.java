/*
 * Wraps a Vungle interstitial for InterstitialAdApi and holds the state flags, callback and SDK ad
 * that VungleAdAction reads and writes on the main thread. destroy posts the silent teardown mode
 * 4, and show posts a CapturedTask holding this ad, the activity and the callback.
 */
package ads2;

import android.app.Activity;

import app.tasks2.CapturedTask;

import com.vungle.ads.InterstitialAd;

import kotlin.jvm.functions.Function0;
import listeners.AdCallback;

public final class VungleInterstitialAd implements InterstitialAdApi {

    public boolean initialized;

    public boolean destroyed;
    public AdCallback callback;

    public InterstitialAd vungleAd;

    /** Asked again before showing: whether the SDK may still be used. */
    public final Function0<Boolean> adFactory;

    public VungleInterstitialAd(InterstitialAd interstitialAd, Function0<Boolean> f){
        vungleAd = interstitialAd;
        adFactory = f;
    }

    @Override
    public final void destroy() {
        MainThread.runOnMainThread(new VungleAdAction(this, 4));
    }

    @Override
    public final void show(Activity act, AdCallback adCallback) {
        MainThread.runOnMainThread(new CapturedTask(18, this, act, adCallback));
    }

}
