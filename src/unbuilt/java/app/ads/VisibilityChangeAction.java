/*
 * Applies a foreground or background change to InterstitialAdManager. It reports the change, with
 * force also set when an ad is active, and then stores the new foreground flag in a copy of the
 * host state. Going to the background cancels the session and any scheduled work; coming to the
 * foreground tries a candidate and then starts the pending load. The state is updated before
 * either step, so those calls already see the new flag.
 */
package app.ads;

import base.UnitResult;
import functions.SettingsRowAction;

public final class VisibilityChangeAction implements SettingsRowAction {
    public final InterstitialAdManager manager;
    public final boolean foreground;
    public final boolean force;

    public VisibilityChangeAction(InterstitialAdManager adManager, boolean foreground, boolean force) {
        this.manager = adManager;
        this.foreground = foreground;
        this.force = force;
    }

    @Override
    public final Object invoke() {
        InterstitialAdManager adManager = this.manager;
        boolean fg = this.foreground;
        adManager.onForegroundChanged(fg, this.force || adManager.hasActiveAd());
        AdHostState hostState = this.manager.adState;
        this.manager.adState = AdHostState.copy(hostState, fg, null, 510);
        if (!fg) {
            InterstitialAdManager adManager2 = this.manager;
            adManager2.cancelSession("background");
            adManager2.cancelScheduled();
        } else {
            this.manager.tryLoadCandidate();
            this.manager.startPendingLoad();
        }
        return UnitResult.INSTANCE;
    }
}
