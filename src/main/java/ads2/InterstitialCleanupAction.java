/*
 * Main-thread action that applies one lifecycle event to a BigoInterstitialAd holder, with the
 * event chosen by mode: 0 and 2 tear the ad down, 1 forwards a load, 3 an impression, and any
 * other value a click to the holder's AdCallback. The holder's finished flag is the shared state
 * that links the modes. A teardown sets it, clears the callback and ad fields, detaches the
 * interaction listener and destroys the ad.
 */
package ads2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;


import listeners.AdCallback;


import sg.bigo.ads.api.InterstitialAd;

/**
 * Every mode checks finished first. After a teardown (mode 0 or 2) sets it, no callback fires again.
 */
public final class InterstitialCleanupAction implements Function0 {

    public final BigoInterstitialAd holder;

    /**
     * Every value above 3 falls through to the click branch.
     */
    public final int mode;

    public InterstitialCleanupAction(BigoInterstitialAd s, int i){
        mode = i;
        holder = s;
    }

    @Override
    public final Object invoke() {

        switch (mode) {
            case 0:
            {
                // Mode 0 tears down without notifying: the callback is dropped and is never
                // told of a dismissal.
                BigoInterstitialAd s = holder;
                // started is set even when the holder is already finished, so this mode marks the
                // holder started in every case.
                s.started = true;
                if (!s.finished) {
                    s.finished = true;
                    // The holder's fields are cleared before the SDK calls, so it is already
                    // finished and empty even if removing the listener or destroying the ad
                    // throws.
                    s.callback = null;
                    InterstitialAd ad = s.ad;
                    s.ad = null;
                    // Any exception from the SDK during teardown is swallowed, so the action still
                    // returns Unit.
                    try {
                        if (ad != null) {
                            ad.setAdInteractionListener(null);
                        }
                        if (ad != null) {
                            ad.destroy();
                        }
                    } catch (Exception ignored) {
                    }
                }
                return Unit.INSTANCE;
            }
            case 1:
            {
                BigoInterstitialAd s = holder;
                if (!s.finished) {
                    AdCallback callback = s.callback;
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                }
            }
            // Modes 1, 3 and the default only read the callback and never set finished, so they
            // can fire any number of times until a teardown happens.
            return Unit.INSTANCE;
            case 2:
            {
                BigoInterstitialAd s = holder;
                if (!s.finished) {
                    s.finished = true;
                    // The callback is captured before it is cleared, so onAdDismissed can still
                    // run. It runs last, after the ad is destroyed.
                    AdCallback callback = s.callback;
                    s.callback = null;
                    InterstitialAd ad = s.ad;
                    s.ad = null;
                    try {
                        if (ad != null) {
                            ad.setAdInteractionListener(null);
                        }
                        if (ad != null) {
                            ad.destroy();
                        }
                    } catch (Exception ignored) {
                    }
                    if (callback != null) {
                        callback.onAdDismissed();
                    }
                }
                return Unit.INSTANCE;
            }
            case 3:
            {
                BigoInterstitialAd s = holder;
                if (!s.finished) {
                    AdCallback callback = s.callback;
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                }
            }
            return Unit.INSTANCE;
            default:
            {
                BigoInterstitialAd s1 = holder;
                if (!s1.finished) {
                    AdCallback callback = s1.callback;
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
