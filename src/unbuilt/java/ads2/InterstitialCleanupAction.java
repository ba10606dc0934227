package ads2;

import bb.a_2;

import com.google.android.gms.internal.ads.ss0;

import listeners.AdCallback;

import na.v_2;

import sg.bigo.ads.api.InterstitialAd;

/**
 * Every mode checks d first. After a teardown (mode 0 or 2) sets it, no callback fires again.
 */
public final class InterstitialCleanupAction implements a_2 {

    public final ss0 holder;

    public final int mode;

    public InterstitialCleanupAction(ss0 s, int i){
        mode = i;
        holder = s;
    }

    @Override
    public final Object invoke() {

        switch (mode) {
            case 0:
            {
                // Mode 0 tears down without notifying: the callback in g is dropped and is never
                // told of a dismissal.
                ss0 s = holder;
                s.c = true;
                if (!s.d) {
                    s.d = true;
                    s.g = null;
                    InterstitialAd ad = (InterstitialAd) s.e;
                    s.e = null;
                    // The listener is detached before destroy. Exceptions are swallowed, and
                    // because the fields were cleared above, the teardown still holds.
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
                return v_2.a;
            }
            // Modes 1, 3 and default only forward loaded, impression and click; they change no
            // state.
            case 1:
            {
                ss0 s = holder;
                if (!s.d) {
                    AdCallback callback = (AdCallback) s.g;
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                }
            }
            return v_2.a;
            case 2:
            {
                ss0 s = holder;
                if (!s.d) {
                    s.d = true;
                    // The callback is captured before g is cleared, so onAdDismissed can still
                    // run. It runs last, after the ad is destroyed.
                    AdCallback callback = (AdCallback) s.g;
                    s.g = null;
                    InterstitialAd ad = (InterstitialAd) s.e;
                    s.e = null;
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
                return v_2.a;
            }
            case 3:
            {
                ss0 s = holder;
                if (!s.d) {
                    AdCallback callback = (AdCallback) s.g;
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                }
            }
            return v_2.a;
            default:
            {
                ss0 s1 = holder;
                if (!s1.d) {
                    AdCallback callback = (AdCallback) s1.g;
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }
                return v_2.a;
            }
        }
    }
}
