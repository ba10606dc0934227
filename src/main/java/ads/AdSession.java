package ads;

import app.ads.AdActionConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Per-candidate state shared by the timers, the selection callbacks and the show.
 */
public final class AdSession {

    /** Delayed start: runs processCandidate again once preloadAt is reached. */
    public ExpiryRunnable candidateTask;

    /** Expiry: cancels the candidate at expiresAt. */
    public ExpiryRunnable expiryTask;

    public AdRequestHandle displayHandle;

    /** The preload started while waiting for preloadAt. */
    public AdRequestHandle pendingHandle;

    /** Set once the preload for this candidate was started. */
    public boolean preloadStarted;

    /** The source a failed preload charged; a later failure is counted against it. */
    public AdSourceConfig selected;

    public final AdActionConfig action;

    /** The config snapshot the candidate was made under. */
    public final AdConfiguration config;

    /** The request's token, matched against the controller's lastPlacement. */
    public final String placement;

    /** The host's lifecycle token when the candidate was made. */
    public final String lifecycleToken;

    /** The controller's sessionId when the candidate was made. */
    public final long sessionId;

    /** Earliest show time, elapsed realtime. */
    public final long preloadAt;

    /** Expiry, elapsed realtime. */
    public final long expiresAt;

    /** Debug request: logged instead of reported, and not counted by the frequency caps. */
    public final boolean verbose;

    /** Debug requests: told the result. */
    public final Function1 onCancel;

    /** Run once when the candidate ends, shown or not. */
    public Function0 watchdog;

    public final AdTrace host;

    public NodeIndex nodeSnapshot;

    public String phase;

    /**
     * A null host gets a new trace for the action, silent for verbose sessions.
     */
    public AdSession(AdActionConfig action, AdConfiguration config, String placement, String lifecycleToken, long sessionId,
            long preloadAt, long expiresAt, boolean verbose, Function1 onCancel, Function0 watchdog, AdTrace host) {
        this.action = action;
        this.config = config;
        this.placement = placement;
        this.lifecycleToken = lifecycleToken;
        this.sessionId = sessionId;
        this.preloadAt = preloadAt;
        this.expiresAt = expiresAt;
        this.verbose = verbose;
        this.onCancel = onCancel;
        this.watchdog = watchdog;
        this.host = host != null ? host : new AdTrace(action.action, config, verbose);
        this.nodeSnapshot = null;
        // phase starts as "waiting" and becomes "show_check" once a loaded ad is evaluated.
        this.phase = "waiting";
    }
}
