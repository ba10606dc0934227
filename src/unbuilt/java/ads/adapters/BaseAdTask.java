/*
 * Applies one ad event to a VungleInterstitialAdapter, chosen by kind: 0 is shown, 1 dismissed, 2
 * impression, 3 clicked, and any other value destroys. The event kinds reach adapter.callback only
 * while loaded is true and destroyed is false. Dismiss and destroy both detach the ad's listener
 * and drop the ad, but only dismiss notifies the callback. Every branch returns
 * UnitResult.INSTANCE.
 */
package ads.adapters;

import actions.SettingsRowAction;

import com.vungle.ads.BaseAd;

import display.ShowCallback;

import results.UnitResult;

public final class BaseAdTask implements SettingsRowAction {
    public final int kind;
    public final VungleInterstitialAdapter adapter;

    public BaseAdTask(VungleInterstitialAdapter adapter, int kind) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        VungleInterstitialAdapter adapter = this.adapter;
        boolean skip = true;
        switch (kind) {
            case 0:
                if (!(!adapter.loaded || adapter.destroyed)) {
                    ShowCallback shownCallback = adapter.callback;
                    if (shownCallback != null) {
                        shownCallback.onShown();
                    }
                }
                return UnitResult.INSTANCE;
            case 1:
                // Teardown happens once. A second dismiss, or a dismiss after destroy, finds
                // destroyed already true and calls nothing.
                if (!adapter.destroyed) {
                    adapter.destroyed = true;
                    // The callback is read and cleared before the ad is released, so onDismissed
                    // runs last and any later event finds no callback.
                    ShowCallback dismissedCallback = adapter.callback;
                    adapter.callback = null;
                    BaseAd ad = adapter.ad;
                    if (ad != null) {
                        ad.setAdListener(null);
                    }
                    adapter.ad = null;
                    if (dismissedCallback != null) {
                        dismissedCallback.onDismissed();
                    }
                }
                return UnitResult.INSTANCE;
            case 2:
                if (adapter.loaded && !adapter.destroyed) {
                    skip = false;
                }
                if (!skip) {
                    ShowCallback impressionCallback = adapter.callback;
                    if (impressionCallback != null) {
                        impressionCallback.onImpression();
                    }
                }
                return UnitResult.INSTANCE;
            case 3:
                if (!(!adapter.loaded || adapter.destroyed)) {
                    ShowCallback clickedCallback = adapter.callback;
                    if (clickedCallback != null) {
                        clickedCallback.onClicked();
                    }
                }
                return UnitResult.INSTANCE;
            // Reached through destroy() with kind 4. Destroyed is set without calling any
            // callback, so later events do nothing: a click that arrives after destroy sees
            // destroyed true and is dropped.
            default:
                adapter.loaded = true;
                adapter.destroyed = true;
                adapter.callback = null;
                BaseAd destroyedAd = adapter.ad;
                if (destroyedAd != null) {
                    destroyedAd.setAdListener(null);
                }
                adapter.ad = null;
                return UnitResult.INSTANCE;
        }
    }
}
