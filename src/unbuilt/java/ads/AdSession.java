package ads;

import com.google.android.gms.internal.ads.qf;

import functions.Action;
import functions.Function;
import app.ui.MainActivityFunction;

/**
 * Per-candidate state shared by the timers, the selection callbacks and the show.
 */
public final class AdSession {

    public ExpiryRunnable candidateTask;

    public ExpiryRunnable expiryTask;

    public qf displayHandle;

    public qf pendingHandle;

    public boolean dismissed;

    public AdSourceConfig selected;

    public final AdActionConfig config;

    public final AdConfiguration host;

    public final String placement;

    public final String adUnitId;

    public final long timeoutMs;

    public final long delayMs;

    public final long durationMs;

    public final boolean verbose;

    public final Function tracker;

    public Action onCancel;

    public final com.google.android.gms.internal.ads.w0_2 watchdog;

    public NodeIndex nodeSnapshot;

    public String phase;

    public AdSession(AdActionConfig config, AdConfiguration host, String placement, String adUnitId, long timeoutMs,
            long delayMs, long durationMs, MainActivityFunction tracker, Action onCancel,
            com.google.android.gms.internal.ads.w0_2 watchdog, int flags) {
        // Bits in flags select the defaults of the optional arguments
        boolean verbose = (flags & 0x80) == 0;
        // Bit 0x80 set makes verbose false. Bit 0x400 replaces the watchdog argument with a new
        // one built from the action, host and verbose. Bits 0x100 and 0x200 null out tracker and
        // onCancel.
        com.google.android.gms.internal.ads.w0_2 watchdog2 = (flags & 0x400) != 0
                ? new com.google.android.gms.internal.ads.w0_2(config.action, host, verbose, null, 56)
                : watchdog;
        MainActivityFunction tracker2 = (flags & 0x100) != 0 ? null : tracker;
        Action onCancel2 = (flags & 0x200) != 0 ? null : onCancel;
        this.config = config;
        this.host = host;
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.timeoutMs = timeoutMs;
        this.delayMs = delayMs;
        this.durationMs = durationMs;
        this.verbose = verbose;
        this.tracker = tracker2;
        this.onCancel = onCancel2;
        this.watchdog = watchdog2;
        this.nodeSnapshot = null;
        // phase starts as "waiting" and becomes "show_check" once a loaded ad is evaluated.
        this.phase = "waiting";
    }
}
