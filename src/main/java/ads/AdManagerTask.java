/*
 * Wraps one of two InterstitialController routines as a Kotlin no-argument function, chosen by
 * kind at construction, and always returns Unit.
 */
package ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdManagerTask implements Function0 {
    public final int kind;
    public final InterstitialController manager;

    public AdManagerTask(InterstitialController manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 processes the current candidate before trying to start a load, so
        // the load attempt runs after the candidate has been handled.
        switch (this.kind) {
            // The failure time is recorded first. Then the candidate is cancelled, any pending
            // preload cancelled and the requester reset.
            case 0:
                InterstitialController interstitialController = this.manager;
                interstitialController.frequencyTracker.lastConnectFailTime = System.currentTimeMillis();
                interstitialController.cancelCandidate("recent_connect_failed");
                interstitialController.cancelPreload();
                interstitialController.adRequester.destroy();
                break;
            default:
                InterstitialController interstitialController2 = this.manager;
                interstitialController2.processCandidate();
                interstitialController2.tryStartLoad();
                break;
        }
        // Both branches end here, so callers never get a value other than Unit.
        return Unit.INSTANCE;
    }
}
