package ads;

import android.app.Activity;

import com.google.android.gms.internal.ads.qf;

import java.util.List;

import ads2.InterstitialAdApi;
import collections.Collections2;
import errors.WhenBranches;
import functions.Function;
import lang.ResultKt;
import lang.Unit;
import listeners.AdShowCallback;

/**
 * Handles a selection result. Kind 0 is the display path; any other kind is the preload path.
 */
public final class ShowResultHandler implements Function {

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
                GenericResult gResult = (GenericResult) obj_arg;
                Unit unit = Unit.INSTANCE;
                // The handle is cleared first, so it is gone whichever branch runs.
                adSession.displayHandle = null;
                // The identity check drops results for a session that is no longer the candidate.
                // A loaded ad is destroyed so it is not leaked, and destroy errors are ignored.
                if (manager.pendingCandidate != adSession) {
                    // The session is no longer the candidate: release a loaded ad
                    if (gResult instanceof Success) {
                        try {
                            ((Success) gResult).ad.destroy();
                        } catch (Throwable ignored) {
                        }
                    }
                } else if (gResult instanceof Failure) {
                    if (adSession.verbose) {
                        manager.logDebug(((AdSourceConfig) Collections2.first((List) Collections2.first(adSession.config.groups))).slot.key,
                                "selection_failed", ((Failure) gResult).reason);
                    }
                    Failure failure = (Failure) gResult;
                    AdSourceConfig selected;
                    // A failed request charges the failing source. Otherwise the failure charges
                    // the session's selected source, which the preload path may have set.
                    if (failure.failedRequest) {
                        selected = failure.source;
                    } else {
                        selected = adSession.selected;
                    }
                    // Only non-verbose sessions count failures toward frequency limits.
                    if (!adSession.verbose && selected != null) {
                        AdShowGate.recordFailure(manager.frequencyTracker, selected, adSession.host.getTypePolicy(selected.slot.adType));
                    }
                    manager.cancelCandidate(failure.reason);
                    manager.tryStartLoad();
                } else if (gResult instanceof Success) {
                    Success success = (Success) gResult;
                    AdSourceConfig selected = success.source;
                    InterstitialAdApi ad = success.ad;
                    AdLoadIdentity callbacks = success.load;
                    adSession.phase = "show_check";
                    // A null reason means the candidate passed evaluation.
                    String reason = manager.evaluateCandidate(adSession, selected, false);
                    Activity activity = (Activity) manager.activityRef.get();
                    // The ad is shown only if the activity is alive and focused and no other show
                    // is running. Otherwise it is destroyed and the candidate cancelled, with
                    // "host_unavailable" when evaluation itself passed.
                    if (reason == null && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                            && activity.hasWindowFocus() && !manager.isShowing()) {
                        // Both timers and the pending preload are cancelled before
                        // pendingCandidate is cleared, so no expiry can cancel a show already in
                        // progress.
                        ExpiryRunnable candidateTask = adSession.candidateTask;
                        if (candidateTask != null) {
                            manager.mainHandler.removeCallbacks(candidateTask);
                        }
                        ExpiryRunnable expiryTask = adSession.expiryTask;
                        if (expiryTask != null) {
                            manager.mainHandler.removeCallbacks(expiryTask);
                        }
                        qf pendingHandle = adSession.pendingHandle;
                        if (pendingHandle != null) {
                            pendingHandle.c();
                        }
                        manager.pendingCandidate = null;
                        ImpressionState impressionState = new ImpressionState(adSession, selected, ad, callbacks);
                        // activeShow is set before show(), so callbacks raised during show() pass
                        // the identity checks in TrackingEventTask.
                        manager.activeShow = impressionState;
                        if (adSession.verbose) {
                            manager.logDebug(selected.slot.key, "display_start", "none");
                        }
                        Object runCatching_result;
                        try {
                            ad.show(activity, new AdShowCallback(manager, impressionState, adSession, selected));
                            runCatching_result = unit;
                        } catch (Throwable th) {
                            runCatching_result = new lang.Failure(th);
                        }
                        // If show() throws, the impression is ended with "sdk_exception".
                        if (ResultKt.exceptionOrNull(runCatching_result) != null) {
                            manager.onShowComplete(impressionState, "sdk_exception", true);
                        }
                    } else {
                        try {
                            ad.destroy();
                        } catch (Throwable ignored) {
                        }
                        manager.cancelCandidate(reason == null ? "host_unavailable" : reason);
                    }
                } else {
                    WhenBranches.noMatch();
                    unit = null;
                }
                return unit;
            }
            default: {
                AdSession adSession = this.session;
                InterstitialController manager = this.manager;
                GenericResult gResult = (GenericResult) obj_arg;
                // On the preload path, only a failure for the still-pending session is recorded.
                // Successes change nothing.
                adSession.pendingHandle = null;
                if (manager.pendingCandidate == adSession && (gResult instanceof Failure)) {
                    Failure failure = (Failure) gResult;
                    if (failure.failedRequest) {
                        adSession.selected = failure.source;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
