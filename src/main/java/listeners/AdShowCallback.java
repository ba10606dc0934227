/*
 * Passes each AdCallback event to the interstitial controller by posting it to the main thread
 * through runOnMain. The three tracking events each build a TrackingEventTask with the same
 * controller, state, session and source, and they differ only in the integer they pass. Dismissal
 * calls finishShow with the reason "dismissed". A failure runs a CapturedTask that carries the
 * reason it was given.
 */
package listeners;

import ads.AdSession;
import ads.AdSourceConfig;
import ads.ImpressionState;
import ads.InterstitialController;
import ads.TrackingEventTask;
import app.tasks2.CapturedTask;

import kotlin.Unit;

/**
 * Hands the events of one show to the controller: shown, impression and click are tracked,
 * dismissal finishes the show and a failure ends it with its reason (CapturedTask 12).
 */
public final class AdShowCallback implements AdCallback {
    /**
     * All four are fixed at construction, so every event from this callback refers to the same
     * state, session and source.
     */
    public final InterstitialController manager;
    public final ImpressionState state;
    public final AdSession session;
    public final AdSourceConfig source;

    public AdShowCallback(InterstitialController manager, ImpressionState state, AdSession session, AdSourceConfig source) {
        this.manager = manager;
        this.state = state;
        this.session = session;
        this.source = source;
    }

    @Override
    public void onAdLoaded() {
        manager.runOnMain(new TrackingEventTask(manager, state, session, source, 1));
    }

    @Override
    public void onAdImpression() {
        manager.runOnMain(new TrackingEventTask(manager, state, session, source, 0));
    }

    @Override
    public void onAdClicked() {
        manager.runOnMain(new TrackingEventTask(manager, state, session, source, 2));
    }

    @Override
    public void onAdDismissed() {
        manager.runOnMain(() -> {
            manager.finishShow(state, "dismissed", false);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void finish(String reason) {
        manager.runOnMain(() -> new CapturedTask(12, manager, state, reason).invoke());
    }
}
