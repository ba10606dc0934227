/*
 * Applies one Bigo interstitial event to a qs0 holder, chosen by kind: 0 and 2 tear the ad down, 1
 * forwards a click, 3 an impression, and any other value a shown event. Cases 0 and 2 proceed only
 * while holder.d is false and then set it. So whichever runs first does the teardown, and every
 * later event on that holder does nothing, including the other teardown. The callback is read from
 * holder.g as a ShowCallback and the ad from holder.e as an InterstitialAd.
 */
package ads.adapters;

import actions.SettingsRowAction;

import com.google.android.gms.internal.ads.qs0;

import display.ShowCallback;

import results.UnitResult;

import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.InterstitialAd;

public final class InterstitialCallbackTask implements SettingsRowAction {
    public final int kind;
    public final qs0 holder;

    public InterstitialCallbackTask(qs0 holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                qs0 holder = this.holder;
                // holder.c is set even when the teardown has already run.
                holder.c = true;
                if (!holder.d) {
                    holder.d = true;
                    holder.g = null;
                    Ad ad = (InterstitialAd) holder.e;
                    holder.e = null;
                    // Errors from detaching the listener or destroying the ad are swallowed, so a
                    // failing destroy cannot escape invoke. Both holder fields were already
                    // cleared above.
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
                return UnitResult.INSTANCE;
            }
            case 1: {
                qs0 holder = this.holder;
                if (!holder.d) {
                    ShowCallback callback = (ShowCallback) holder.g;
                    if (callback != null) {
                        callback.onClicked();
                    }
                }
                return UnitResult.INSTANCE;
            }
            case 2: {
                qs0 holder = this.holder;
                if (!holder.d) {
                    holder.d = true;
                    // The callback is taken and cleared before the ad is destroyed, so onDismissed
                    // fires after cleanup whether or not destroy threw. Case 0 performs the same
                    // cleanup without calling it.
                    ShowCallback callback = (ShowCallback) holder.g;
                    holder.g = null;
                    Ad ad = (InterstitialAd) holder.e;
                    holder.e = null;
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
                        callback.onDismissed();
                    }
                }
                return UnitResult.INSTANCE;
            }
            case 3: {
                qs0 holder = this.holder;
                if (!holder.d) {
                    ShowCallback callback = (ShowCallback) holder.g;
                    if (callback != null) {
                        callback.onImpression();
                    }
                }
                return UnitResult.INSTANCE;
            }
            default: {
                qs0 holder = this.holder;
                if (!holder.d) {
                    ShowCallback callback = (ShowCallback) holder.g;
                    if (callback != null) {
                        callback.onShown();
                    }
                }
                return UnitResult.INSTANCE;
            }
        }
    }
}
