package ads;

import collections.MapsKt;
import functions.Action;
import lang.PendingReviewRating;
import lang.Unit;

/**
 * Runs one tracking event for a show. Kind 0 is impression, 1 is shown, and any other kind is
 * click.
 */
public final class TrackingEventTask implements Action {

    // 0 = impression, 1 = shown, 2 = clicked
    public final int kind;

    public final InterstitialController manager;

    public final ImpressionState state;

    public final AdSession session;

    public final AdSourceConfig candidate;

    public TrackingEventTask(InterstitialController manager, ImpressionState state, AdSession session, AdSourceConfig candidate, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.state = state;
        this.session = session;
        this.candidate = candidate;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        InterstitialController manager = this.manager;
        switch (i) {
            case 0: {
                ImpressionState impressionState = this.state;
                AdSession adSession = this.session;
                AdSourceConfig adSourceConfig = this.candidate;
                // The identity check ignores events from a show that is no longer active. The flag
                // is set before reporting, so a repeated event cannot count twice. Verbose
                // sessions only log; other sessions report.
                if (manager.activeShow == impressionState && !impressionState.impressionFired && !impressionState.finished) {
                    impressionState.impressionFired = true;
                    if (adSession.verbose) {
                        manager.logDebug(adSourceConfig.slot.key, "impression", "none");
                    }
                    if (!adSession.verbose) {
                        InterstitialController.reportEvent(manager, "ad_impression", adSession.config.action, adSourceConfig, null, adSession.watchdog, impressionState.callbacks, null, 72);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ImpressionState impressionState2 = this.state;
                AdSession adSession2 = this.session;
                AdSourceConfig adSourceConfig2 = this.candidate;
                if (manager.activeShow == impressionState2 && !impressionState2.shownFired && !impressionState2.finished) {
                    impressionState2.shownFired = true;
                    if (adSession2.verbose) {
                        manager.logDebug(adSourceConfig2.slot.key, "shown", "none");
                    }
                    if (!adSession2.verbose) {
                        AdShowGate gate = manager.frequencyTracker;
                        AdActionConfig scene = adSession2.config;
                        long now = System.currentTimeMillis();
                        // Only a non-verbose shown event bumps the session show count, before the
                        // timestamped state update for this source and scene.
                        gate.sessionShowCount++;
                        gate.applyUpdate(null, new AdStateAction(gate, now, adSourceConfig2, scene, 1));
                        InterstitialController.reportEvent(manager, "ad_policy_decision", adSession2.config.action, adSourceConfig2,
                                MapsKt.mapOf(new PendingReviewRating("ad_decision", "shown"), new PendingReviewRating("ad_stage", "show")),
                                adSession2.watchdog, impressionState2.callbacks, null, 64);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ImpressionState impressionState3 = this.state;
                AdSession adSession3 = this.session;
                AdSourceConfig adSourceConfig3 = this.candidate;
                if (manager.activeShow == impressionState3 && !impressionState3.clickFired && !impressionState3.finished) {
                    impressionState3.clickFired = true;
                    if (adSession3.verbose) {
                        manager.logDebug(adSourceConfig3.slot.key, "clicked", "none");
                    }
                    // A click marks frequency state dirty for verbose and non-verbose sessions
                    // alike.
                    manager.frequencyTracker.stateDirty = true;
                    if (!adSession3.verbose) {
                        InterstitialController.reportEvent(manager, "ad_click", adSession3.config.action, adSourceConfig3, null, adSession3.watchdog, impressionState3.callbacks, null, 72);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
