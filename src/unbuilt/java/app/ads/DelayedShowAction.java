/*
 * Deferred action that forwards one show attempt's dismissal, with its placement and immediate
 * flag, to InterstitialAdManager.onDismissed and then returns the unit value.
 */
package app.ads;

import base.UnitResult;
import functions.SettingsRowAction;

public final class DelayedShowAction implements SettingsRowAction {
    public final InterstitialAdManager manager;
    public final ShowAttempt attempt;
    public final String placement;
    public final boolean immediate;

    public DelayedShowAction(InterstitialAdManager adManager, ShowAttempt showAttempt, String placement, boolean immediate) {
        this.manager = adManager;
        this.attempt = showAttempt;
        this.placement = placement;
        this.immediate = immediate;
    }

    @Override
    public final Object invoke() {
        manager.onDismissed(attempt, placement, immediate);
        return UnitResult.INSTANCE;
    }
}
