package ads;

import functions.Action;
import lang.Unit;

public final class BackgroundToggleTask implements Action {

    public final InterstitialController manager;

    public final boolean foreground;

    public final boolean keepAlive;

    public BackgroundToggleTask(InterstitialController manager, boolean foreground, boolean keepAlive) {
        this.manager = manager;
        this.foreground = foreground;
        this.keepAlive = keepAlive;
    }

    @Override
    public final Object invoke() {
        InterstitialController manager = this.manager;
        boolean foreground = this.foreground;
        // keepAlive is forced true while an ad is showing. entitlementState is still the previous
        // value during this call.
        manager.onAppStateChanged(foreground, keepAlive || manager.isShowing());
        manager.entitlementState = AdHostState.copy(manager.entitlementState, foreground, null, 510);
        // Cancelling before clearing the overlay means no candidate can re-show one in the
        // background.
        if (!foreground) {
            // Moved to background: drop any pending candidate and clear the overlay.
            manager.cancelCandidate("background");
            manager.clearPendingOverlay();
        } else {
            // Back in foreground: re-evaluate and restart loading.
            manager.processCandidate();
            manager.tryStartLoad();
        }
        return Unit.INSTANCE;
    }
}
