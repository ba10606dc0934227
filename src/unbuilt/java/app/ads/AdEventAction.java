/*
 * Records one ad lifecycle event for a show attempt, chosen by kind: 0 is an impression, 1 is a
 * shown event, and any other value is a click. Each branch acts only while the attempt is still
 * the manager's activeShow, its own per-event flag is clear and started is false, so a repeated or
 * stale callback returns without effect. Cacheable sessions get only a debug log line. Other
 * sessions report an analytics event through InterstitialAdManager.reportAdEvent. The shown branch
 * also counts the show on the frequency tracker and applies a state update there, and the click
 * branch marks clickRecorded in both cases.
 */
package app.ads;

import collections.CollectionBuilders;
import functions.SettingsRowAction;
import lang.DefaultEntry;
import lang.UnitResult;

public final class AdEventAction implements SettingsRowAction {
    /**
     * Selects the branch in invoke: 0 for impression, 1 for shown, any other value for click.
     */
    public final int kind;
    public final InterstitialAdManager manager;
    public final ShowAttempt session;
    public final ShowSession request;
    public final AdSource placement;

    public AdEventAction(InterstitialAdManager manager, ShowAttempt session, ShowSession request, AdSource placement, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.session = session;
        this.request = request;
        this.placement = placement;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        InterstitialAdManager adManager = this.manager;
        switch (kind) {
            case 0:
                ShowAttempt showAttempt = this.session;
                ShowSession showSession = this.request;
                AdSource source = this.placement;
                // The impression guard uses finished, the shown guard uses loaded and the click
                // guard uses fired, so each event can be recorded once per attempt while the three
                // stay independent of each other.
                if (adManager.activeShow == showAttempt && !showAttempt.finished && !showAttempt.started) {
                    // Set before any logging or reporting, so a second call for the same attempt
                    // fails the guard above.
                    showAttempt.finished = true;
                    if (showSession.cacheable) {
                        adManager.logDebug(source.slotConfig.sdkName, "impression", "none");
                    }
                    // This test is the complement of the one above, so exactly one of the debug
                    // log and the analytics report happens.
                    if (!showSession.cacheable) {
                        InterstitialAdManager.reportAdEvent(adManager,
                                "ad_impression", showSession.adapter.action, source,
                                null, showSession.cache,
                                showAttempt.listener, null, 72);
                    }
                }
                return UnitResult.INSTANCE;
            case 1:
                ShowAttempt showAttempt2 = this.session;
                ShowSession showSession2 = this.request;
                AdSource source2 = this.placement;
                if (adManager.activeShow == showAttempt2 && !showAttempt2.loaded && !showAttempt2.started) {
                    showAttempt2.loaded = true;
                    if (showSession2.cacheable) {
                        adManager.logDebug(source2.slotConfig.sdkName, "shown", "none");
                    }
                    if (!showSession2.cacheable) {
                        AdFrequencyTracker frequencyTracker = adManager.frequencyController;
                        AdActionConfig actionConfig = showSession2.adapter;
                        long now = System.currentTimeMillis();
                        // The getClass calls only throw NullPointerException on null references,
                        // before the tracker is changed.
                        frequencyTracker.getClass();
                        actionConfig.getClass();
                        // This count is what AdFrequencyTracker.blockReason compares with
                        // MAX_SHOWS_PER_SESSION, so the tenth recorded show blocks further shows
                        // in this session.
                        frequencyTracker.sessionShowCount++;
                        SchedulerCallback task = new SchedulerCallback(frequencyTracker, now, source2, actionConfig, 1);
                        // applyUpdate runs the task on the tracker's state at once, and with no
                        // completion action it only persists the state when loading has finished.
                        frequencyTracker.applyUpdate(null, task);
                        InterstitialAdManager.reportAdEvent(adManager,
                                "ad_policy_decision", showSession2.adapter.action, source2,
                                CollectionBuilders.mapOf(
                                        new DefaultEntry("ad_decision", "shown"),
                                        new DefaultEntry("ad_stage", "show")
                                ), showSession2.cache,
                                showAttempt2.listener, null, 64);
                    }
                }
                return UnitResult.INSTANCE;
            default:
                ShowAttempt showAttempt3 = this.session;
                ShowSession showSession3 = this.request;
                AdSource source3 = this.placement;
                if (adManager.activeShow == showAttempt3 && !showAttempt3.fired && !showAttempt3.started) {
                    showAttempt3.fired = true;
                    if (showSession3.cacheable) {
                        adManager.logDebug(source3.slotConfig.sdkName, "clicked", "none");
                    }
                    // Set even for cacheable sessions, unlike the analytics report below.
                    adManager.frequencyController.clickRecorded = true;
                    if (!showSession3.cacheable) {
                        InterstitialAdManager.reportAdEvent(adManager,
                                "ad_click", showSession3.adapter.action, source3,
                                null, showSession3.cache,
                                showAttempt3.listener, null, 72);
                    }
                }
                return UnitResult.INSTANCE;
        }
    }
}
