/*
 * Wraps a loaded Vungle InterstitialAd. show and destroy only post tasks through MainThread.post,
 * and destroy's BaseAdTask kind 4 marks the adapter destroyed and drops the ad and the callback.
 */
package ads.adapters;

import android.app.Activity;

import app.threads.ThreadNameFunction;
import app.vpn.AdConsentCallback;

import com.vungle.ads.InterstitialAd;

import display.ShowCallback;

public final class VungleInterstitialAdapter implements InterstitialAdapter {
    public InterstitialAd ad;
    public final ThreadNameFunction factory;
    /**
     * Receives the ad events that BaseAdTask relays while loaded is true and destroyed is false.
     */
    public ShowCallback callback;
    public boolean destroyed;
    public boolean loaded;

    public VungleInterstitialAdapter(InterstitialAd interstitialAd, ThreadNameFunction threadNameFunction) {
        this.ad = interstitialAd;
        this.factory = threadNameFunction;
    }

    @Override
    public final void destroy() {
        MainThread.post(new BaseAdTask(this, 4));
    }

    @Override
    public final void show(Activity activity, ShowCallback callback) {
        MainThread.post(new AdConsentCallback(17, this, activity, callback));
    }
}
