/*
 * Runs one of two main-thread jobs for an AdSession, chosen by argument order: the session-first
 * constructor makes kind 0, the controller-first constructor makes kind 1.
 */
package ads;

public final class ExpiryRunnable implements Runnable {

    // 0: advance to the next candidate, 1: expire the pending candidate
    public final int kind;

    public final AdSession session;

    public final InterstitialController manager;

    public ExpiryRunnable(AdSession session, InterstitialController manager) {
        this.kind = 0;
        this.session = session;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AdSession adSession = this.session;
                InterstitialController manager = this.manager;
                // The delayed start has now fired, so the session no longer holds it before
                // candidate processing runs again.
                adSession.candidateTask = null;
                manager.processCandidate();
                return;
            }
            default: {
                InterstitialController manager = this.manager;
                AdSession adSession = this.session;
                // Acts only if this session is still the pending candidate; a session already
                // replaced or shown is left alone.
                if (manager.pendingCandidate == adSession) {
                    manager.cancelCandidate("candidate_expired");
                    manager.tryStartLoad();
                }
                return;
            }
        }
    }

    public ExpiryRunnable(InterstitialController manager, AdSession session) {
        this.kind = 1;
        this.manager = manager;
        this.session = session;
    }
}
