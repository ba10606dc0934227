/*
 * Handles the two jobs that feed one ShowSession: the selection job's load result and the display
 * job's load result. Both first clear their job field on the session and then act only while the
 * session is still the manager's pending candidate. A display failure tied to a request records
 * its source as the session's last selection; a selection failure charges that source, cancels the
 * session and starts the next load. A selection success is shown only if the host activity can
 * take it; otherwise the ad is destroyed and the session is cancelled.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.internal.ads.nf;

import java.util.List;

import ads.adapters.InterstitialAdapter;
import ads.loader.ErrorReporter;
import app.display.ShowCallback;
import base.UnitResult;
import collect.CollectionHelper;
import functions.ParamAction;

public final class ShowResultHandler implements ParamAction {
    /**
     * 0 handles the selection job's result; any other value handles the display job's result.
     */
    public final int mode;

    public final ShowSession session;

    public ShowResultHandler(int n, ShowSession showSession, InterstitialAdManager adManager) {
        this.mode = n;
        this.session = showSession;
        this.manager = adManager;
    }

    public final InterstitialAdManager manager;

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                {
                    UnitResult unitResult = UnitResult.INSTANCE;
                    LoadResult loadResult = (LoadResult) obj;
                    // Cleared first, so the selection counts as finished even on the stale path.
                    this.session.selectionJob = null;
                    // A session that is no longer the pending candidate was cancelled or replaced.
                    // Any ad it loaded is destroyed, with errors ignored, and nothing else
                    // changes.
                    if (this.manager.pendingCandidate != this.session) {
                        if (loadResult instanceof LoadSuccess) {
                            try {
                                ((LoadSuccess) loadResult).ad.destroy();
                            } catch (Throwable unused) {
                            }
                        }
                    } else if (loadResult instanceof LoadFailure) {
                        if (this.session.cacheable) {
                            InterstitialAdManager adManager = this.manager;
                            // Logs against the placement of the first source in the adapter's
                            // first group, so that group and its list must not be empty.
                            adManager.logDebug(((AdSource) CollectionHelper.first((List) CollectionHelper.first(this.session.adapter.groups))).unit.placement, "selection_failed", ((LoadFailure) loadResult).reason);
                        }
                        LoadFailure loadFailure = (LoadFailure) loadResult;
                        AdSource failedSource;
                        // A failure tied to one request names its source; otherwise the last
                        // source recorded by the display job's failure path is charged, and that
                        // can be null.
                        if (loadFailure.failedRequest) {
                            failedSource = loadFailure.source;
                        } else {
                            failedSource = this.session.lastSelection;
                        }
                        // Only non-cacheable sessions count load failures toward frequency limits,
                        // using the policy for the failed unit's type.
                        if (!this.session.cacheable && failedSource != null) {
                            InterstitialAdManager adManager = this.manager;
                            AdConfig2 adConfig = this.session.source;
                            AdFrequencyTracker.recordLoadFailure(adManager.frequencyController, failedSource, adConfig.policyFor(failedSource.unit.type));
                        }
                        // Cancelling first frees the candidate slot before startPendingLoad picks
                        // the next request.
                        this.manager.cancelSession(loadFailure.reason);
                        this.manager.startPendingLoad();
                    } else if (loadResult instanceof LoadSuccess) {
                        LoadSuccess loadSuccess = (LoadSuccess) loadResult;
                        AdSource adSource = loadSuccess.source;
                        InterstitialAdapter interstitialAdapter = loadSuccess.ad;
                        AdLoadIdentity identifier = loadSuccess.load;
                        this.session.status = "show_check";
                        // Shows only when no availability reason comes back, the activity still
                        // exists, is not finishing or destroyed, has window focus, and no other ad
                        // is active.
                        String reason = this.manager.checkAvailability(this.session, adSource, false);
                        Activity activity = (Activity) this.manager.activityRef.get();
                        if (reason != null || activity == null || activity.isFinishing() || activity.isDestroyed() || !activity.hasWindowFocus() || this.manager.hasActiveAd()) {
                            try {
                                interstitialAdapter.destroy();
                            } catch (Throwable unused) {
                            }
                            InterstitialAdManager adManager = this.manager;
                            if (reason == null) {
                                // Host problems carry no reason of their own, so they share this
                                // default.
                                reason = "host_unavailable";
                            }
                            adManager.cancelSession(reason);
                        } else {
                            // Removes both pending timeouts so neither fires while the ad is on
                            // screen.
                            TimeoutRunnable timeout = this.session.startTimeout;
                            if (timeout != null) {
                                this.manager.mainHandler.removeCallbacks(timeout);
                            }
                            TimeoutRunnable expiry = this.session.expiryTask;
                            if (expiry != null) {
                                this.manager.mainHandler.removeCallbacks(expiry);
                            }
                            nf displayJob = this.session.displayJob;
                            if (displayJob != null) {
                                displayJob.c();
                            }
                            // The candidate slot is cleared and activeShow is set before show, so
                            // callbacks from the adapter find the attempt.
                            this.manager.pendingCandidate = null;
                            ShowAttempt showAttempt = new ShowAttempt(this.session, adSource, interstitialAdapter, identifier);
                            this.manager.activeShow = showAttempt;
                            if (this.session.cacheable) {
                                this.manager.logDebug(adSource.unit.placement, "display_start", "none");
                            }
                            Throwable err = null;
                            try {
                                interstitialAdapter.show(activity, new ShowCallback(this.manager, showAttempt, this.session, adSource));
                            } catch (Throwable th) {
                                err = th;
                            }
                            // If show throws, the attempt ends with reason sdk_exception.
                            if (err != null) {
                                this.manager.onShowFinished(showAttempt, "sdk_exception", true);
                            }
                        }
                    } else {
                        // An unknown LoadResult type is reported, and the handler returns null
                        // instead of the unit value.
                        ErrorReporter.report();
                        unitResult = null;
                    }
                    return unitResult;
                }
            default:
                {
                    LoadResult loadResult = (LoadResult) obj;
                    this.session.displayJob = null;
                    // Records the failing source only for the current candidate and only when the
                    // failure names a request; the selection failure path reads it later.
                    if (this.manager.pendingCandidate == this.session && (loadResult instanceof LoadFailure)) {
                        LoadFailure loadFailure = (LoadFailure) loadResult;
                        if (loadFailure.failedRequest) {
                            this.session.lastSelection = loadFailure.source;
                        }
                    }
                    return UnitResult.INSTANCE;
                }
        }
    }
}
