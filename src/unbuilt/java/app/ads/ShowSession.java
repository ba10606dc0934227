/*
 * Mutable state of one interstitial show request, shared by the manager, the two timeout runnables
 * and ShowResultHandler. The constructor fixes the identity, timings and optional collaborators.
 * The jobs, timeouts, pool snapshot, last selection and status fill in as the flow goes on, and
 * status starts as waiting.
 */
package app.ads;

import com.google.android.gms.internal.ads.nf;

import app.dispatch3.MainActivityCallback;
import functions.ParamAction;
import functions.SettingsRowAction;

public final class ShowSession {
    public final AdActionConfig adapter;
    public final String adUnitId;
    public final boolean cacheable;
    public final com.google.android.gms.internal.ads.v0_2 cache;
    public final long deadlineMillis;
    /**
     * Posted on the manager's main handler as a mode 1 TimeoutRunnable and removed just before the
     * ad is shown.
     */
    public TimeoutRunnable expiryTask;
    public final ParamAction listener;
    public boolean paused;
    public final String placement;
    public PoolSnapshot poolSnapshot;
    public final long requestTime;
    public final AdConfig2 source;
    public TimeoutRunnable startTimeout;
    /**
     * Moves from waiting to show_check when a selection succeeds.
     */
    public String status;
    public nf selectionJob;
    public nf displayJob;
    public SettingsRowAction callback;
    public final long timeoutMillis;
    /**
     * Set by the display job's failure path; used to charge a selection failure that names no
     * request.
     */
    public AdSource lastSelection;

    public ShowSession(AdActionConfig adapter, AdConfig2 source, String placement, String adUnitId, long requestTime, long timeoutMillis, long deadlineMillis, MainActivityCallback listener, SettingsRowAction callback, com.google.android.gms.internal.ads.v0_2 cache, int n) {
        // Flag bits in n set the cacheable mode and mark optional arguments that take their defaults.
        boolean cacheable = (n & 128) == 0;
        // Bit 1024 ignores the cache argument and builds a new one from the adapter key, the
        // source and the cacheable flag computed above. Example: n = 0 keeps the passed cache,
        // listener and callback and makes the session cacheable; n = 128 | 1024 makes it
        // non-cacheable with a fresh cache built with false.
        com.google.android.gms.internal.ads.v0_2 cacheReason = (n & 1024) != 0 ? new com.google.android.gms.internal.ads.v0_2(adapter.key, source, cacheable, null, 56) : cache;
        // Bits 256 and 512 drop the listener and the callback to null, whatever was passed.
        MainActivityCallback listener2 = (n & 256) != 0 ? null : listener;
        SettingsRowAction callback2 = (n & 512) != 0 ? null : callback;
        this.adapter = adapter;
        this.source = source;
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.requestTime = requestTime;
        this.timeoutMillis = timeoutMillis;
        this.deadlineMillis = deadlineMillis;
        this.cacheable = cacheable;
        this.listener = listener2;
        this.callback = callback2;
        this.cache = cacheReason;
        this.poolSnapshot = null;
        this.status = "waiting";
    }
}
