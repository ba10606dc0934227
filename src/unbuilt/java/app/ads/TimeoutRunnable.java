/*
 * Main-handler timer for a ShowSession, with the constructor's argument order choosing the mode:
 * session first gives the start timeout, manager first gives the candidate expiry. The start
 * timeout clears its own slot on the session and asks the manager to try a candidate. The expiry
 * cancels the session with candidate_expired and starts the next load, but only while that session
 * is still the pending candidate, so a stale timer does nothing.
 */
package app.ads;

public final class TimeoutRunnable implements Runnable {
    public final int mode;

    public final ShowSession session;

    public TimeoutRunnable(ShowSession showSession, InterstitialAdManager adManager) {
        this.mode = 0;
        this.session = showSession;
        this.manager = adManager;
    }

    public final InterstitialAdManager manager;

    public TimeoutRunnable(InterstitialAdManager adManager, ShowSession showSession) {
        this.mode = 1;
        this.manager = adManager;
        this.session = showSession;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.session.startTimeout = null;
                this.manager.tryLoadCandidate();
                return;
            default:
                InterstitialAdManager adManager = this.manager;
                if (adManager.pendingCandidate == this.session) {
                    adManager.cancelSession("candidate_expired");
                    adManager.startPendingLoad();
                    return;
                }
                return;
        }
    }
}
