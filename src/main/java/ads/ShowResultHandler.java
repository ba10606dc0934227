/*
 * Handles the result of a selection load for an AdSession, in the mode set by kind. Kind 0
 * receives the load meant for display. It releases an ad that arrives for a session that is no
 * longer the candidate and charges failures to the frequency tracker before cancelling. On success
 * it checks the source and the host activity before making the ad the controller's active show.
 * Kind 1 receives the preload result. It only remembers which source a failed request charged, so
 * a later display failure can be counted against it.
 */
package ads;

import android.app.Activity;

import java.util.List;

import ads2.InterstitialAdApi;
import app.ads.AdLoadIdentity;
import app.ads.LoadFailure;
import app.ads.LoadResult;
import app.ads.LoadSuccess;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import listeners.AdShowCallback;

public final class ShowResultHandler implements Function1 {

    // 0: handle the display selection result, 1: handle the preload selection result
    public final int kind;

    public final AdSession session;

    public final InterstitialController manager;

    public ShowResultHandler(int kind, AdSession adSession, InterstitialController manager) {
        this.kind = kind;
        this.session = adSession;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object obj_arg) {
        switch (kind) {
            case 0: {
                AdSession adSession = this.session;
                InterstitialController manager = this.manager;
                LoadResult gResult = (LoadResult) obj_arg;
                Unit unit = Unit.INSTANCE;
                // The handle is cleared whatever the outcome, since this load has ended.
                adSession.displayHandle = null;
                // Identity check: a session cancelled or replaced while the load ran ends up in
                // this branch.
                if (manager.pendingCandidate != adSession) {
                    // The session is no longer the candidate: release a loaded ad
                    if (gResult instanceof LoadSuccess) {
                        // Errors from destroy are swallowed, so releasing an unneeded ad never
                        // throws into the caller.
                        try {
                            ((LoadSuccess) gResult).ad.destroy();
                        } catch (Throwable ignored) {
                        }
                    }
                } else if (gResult instanceof LoadFailure) {
                    if (adSession.verbose) {
                        // The debug log names the first source of the action's first group, not
                        // the failed source. CollectionsKt.first throws if either list is empty.
                        manager.logDebug(((AdSourceConfig) CollectionsKt.first((List) CollectionsKt.first(adSession.action.groups))).slot.sdkName,
                                "selection_failed", ((LoadFailure) gResult).reason);
                    }
                    LoadFailure failure = (LoadFailure) gResult;
                    AdSourceConfig selected;
                    // A failure from a request charges that request's source. Otherwise it falls
                    // back to the source an earlier preload failure recorded, which may be null.
                    if (failure.failedRequest) {
                        selected = failure.source;
                    } else {
                        selected = adSession.selected;
                    }
                    // Verbose sessions and failures with no known source leave the frequency
                    // tracker untouched.
                    if (!adSession.verbose && selected != null) {
                        AdShowGate.recordLoadFailure(manager.frequencyTracker, selected, adSession.config.getTypePolicy(selected.slot.type));
                    }
                    // The failure's reason becomes the cancel reason, and loading is then started
                    // again.
                    manager.cancelCandidate(failure.reason);
                    manager.tryStartLoad();
                } else if (gResult instanceof LoadSuccess) {
                    LoadSuccess success = (LoadSuccess) gResult;
                    AdSourceConfig selected = success.source;
                    InterstitialAdApi ad = success.ad;
                    AdLoadIdentity callbacks = success.load;
                    adSession.phase = "show_check";
                    // A non-null skip reason blocks the show and becomes the cancel reason below.
                    String reason = manager.sourceSkipReason(adSession, selected, false);
                    Activity activity = (Activity) manager.activityRef.get();
                    // The host activity must still be set, must be neither finishing nor destroyed
                    // and must hold window focus, and no other show may be running.
                    if (reason == null && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                            && activity.hasWindowFocus() && !manager.isShowing()) {
                        // Stops this session's delayed start, expiry and preload before it leaves
                        // the pending slot, so none of them acts on a session that is now showing.
                        ExpiryRunnable candidateTask = adSession.candidateTask;
                        if (candidateTask != null) {
                            manager.mainHandler.removeCallbacks(candidateTask);
                        }
                        ExpiryRunnable expiryTask = adSession.expiryTask;
                        if (expiryTask != null) {
                            manager.mainHandler.removeCallbacks(expiryTask);
                        }
                        AdRequestHandle pendingHandle = adSession.pendingHandle;
                        if (pendingHandle != null) {
                            pendingHandle.cancel();
                        }
                        // Clearing pendingCandidate before activeShow is set moves the session
                        // from waiting to showing. Later results for this session then take the
                        // no-longer-candidate path.
                        manager.pendingCandidate = null;
                        ImpressionState impressionState = new ImpressionState(adSession, selected, ad, callbacks);
                        manager.activeShow = impressionState;
                        if (adSession.verbose) {
                            manager.logDebug(selected.slot.sdkName, "display_start", "none");
                        }
                        try {
                            // The ad's callbacks arrive through an AdShowCallback bound to this
                            // impression state, so events from an earlier show can be told apart.
                            ad.show(activity, new AdShowCallback(manager, impressionState, adSession, selected));
                        } catch (Throwable th) {
                            // If show throws, the show ends at once with reason sdk_exception and
                            // the force flag set.
                            manager.finishShow(impressionState, "sdk_exception", true);
                        }
                    } else {
                        // The ad will not be shown, so it is destroyed. host_unavailable is the
                        // reason when only the activity check or a running show blocked it.
                        try {
                            ad.destroy();
                        } catch (Throwable ignored) {
                        }
                        manager.cancelCandidate(reason == null ? "host_unavailable" : reason);
                    }
                } else {
                    // Only LoadFailure and LoadSuccess are handled; any other LoadResult throws.
                    throw new NoWhenBranchMatchedException();
                }
                return unit;
            }
            default: {
                AdSession adSession = this.session;
                InterstitialController manager = this.manager;
                LoadResult gResult = (LoadResult) obj_arg;
                // A preload success is not kept here; only the handle is cleared.
                adSession.pendingHandle = null;
                // Only the current candidate's failure from a request overwrites selected; other
                // failures keep the earlier value.
                if (manager.pendingCandidate == adSession && (gResult instanceof LoadFailure)) {
                    LoadFailure failure = (LoadFailure) gResult;
                    if (failure.failedRequest) {
                        adSession.selected = failure.source;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
