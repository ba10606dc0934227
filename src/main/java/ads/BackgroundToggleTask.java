package ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BackgroundToggleTask implements Function0 {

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
        manager.onForegroundChanged(foreground, keepAlive || manager.isShowing());
        manager.entitlementState = manager.entitlementState.withForeground(foreground);
        // Cancelling the candidate before the preload means no candidate can start one in the
        // background.
        if (!foreground) {
            // Moved to background: drop any pending candidate and the preload.
            manager.cancelCandidate("background");
            manager.cancelPreload();
        } else {
            // Back in foreground: re-evaluate and restart loading.
            manager.processCandidate();
            manager.tryStartLoad();
        }
        return Unit.INSTANCE;
    }
}
