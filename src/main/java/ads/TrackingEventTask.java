/*
 * Reports one tracking event of an active show, chosen by kind. Each kind acts only while the
 * given impression state is still the controller's activeShow and not finished, and only while its
 * own flag is unset. It then sets that flag, so repeated callbacks report once. Verbose sessions
 * write to the debug log instead of reporting. The shown event also updates the frequency tracker,
 * and a click marks the tracker's state dirty even for verbose sessions.
 */
package ads;

import app.ads.AdActionConfig;
import app.ads.SchedulerCallback;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class TrackingEventTask implements Function0 {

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
                // An impression for a replaced, finished or already reported show is ignored.
                if (manager.activeShow == impressionState && !impressionState.impressionFired && !impressionState.finished) {
                    // The flag is set before any logging, so a verbose session's impression also
                    // counts as fired.
                    impressionState.impressionFired = true;
                    if (adSession.verbose) {
                        manager.logDebug(adSourceConfig.slot.sdkName, "impression", "none");
                    }
                    if (!adSession.verbose) {
                        // Reports with empty params, the session's trace and config, and this
                        // show's load identity.
                        manager.reportEvent("ad_impression", adSession.action.action, adSourceConfig, MapsKt.emptyMap(), adSession.host, impressionState.callbacks, adSession.host.getConfig());
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ImpressionState impressionState2 = this.state;
                AdSession adSession2 = this.session;
                AdSourceConfig adSourceConfig2 = this.candidate;
                // Checks the same three guards as the impression, against the shown flag.
                if (manager.activeShow == impressionState2 && !impressionState2.shownFired && !impressionState2.finished) {
                    impressionState2.shownFired = true;
                    if (adSession2.verbose) {
                        manager.logDebug(adSourceConfig2.slot.sdkName, "shown", "none");
                    }
                    if (!adSession2.verbose) {
                        AdShowGate gate = manager.frequencyTracker;
                        AdActionConfig scene = adSession2.action;
                        // The wall-clock time of the show goes to the tracker's state update
                        // together with the source and the action.
                        long now = System.currentTimeMillis();
                        // Only non-verbose shown events reach this, and each adds one to the
                        // session total.
                        gate.sessionShowCount++;
                        gate.updateState(null, new SchedulerCallback(gate, now, adSourceConfig2, scene, 1));
                        // Records a policy decision event whose decision is shown, at stage show.
                        manager.reportEvent("ad_policy_decision", adSession2.action.action, adSourceConfig2,
                                MapsKt.mapOf(new Pair("ad_decision", "shown"), new Pair("ad_stage", "show")),
                                adSession2.host, impressionState2.callbacks, adSession2.host.getConfig());
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ImpressionState impressionState3 = this.state;
                AdSession adSession3 = this.session;
                AdSourceConfig adSourceConfig3 = this.candidate;
                // Checks the same three guards as the other kinds, against the click flag.
                if (manager.activeShow == impressionState3 && !impressionState3.clickFired && !impressionState3.finished) {
                    impressionState3.clickFired = true;
                    if (adSession3.verbose) {
                        manager.logDebug(adSourceConfig3.slot.sdkName, "clicked", "none");
                    }
                    // Runs for every first click, verbose or not. The shown branch, by contrast,
                    // skips the tracker for verbose sessions.
                    manager.frequencyTracker.stateDirty = true;
                    if (!adSession3.verbose) {
                        // Reports the click with empty params, the session's trace and config, and
                        // this show's load identity.
                        manager.reportEvent("ad_click", adSession3.action.action, adSourceConfig3, MapsKt.emptyMap(), adSession3.host, impressionState3.callbacks, adSession3.host.getConfig());
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
