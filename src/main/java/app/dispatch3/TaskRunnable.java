package app.dispatch3;

import ads.AdManagerTask;
import ads.AdShowGate;
import ads.AdSourceScheduler;
import ads.SourceStats;
import app.ads.AdLoadState;

/**
 * One Runnable type for many posted tasks. The selector picks the call, and target and argument
 * are cast to that call's types. A mismatched pair throws ClassCastException only when run, not
 * when created.
 */
public final class TaskRunnable
        implements Runnable {

    public final int selector;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order is target, selector, argument.
     */
    public TaskRunnable(Object target, int i, Object args) {
        this.selector = i;
        this.target = target;
        this.argument = args;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 27:
                {
                    AdShowGate gate = (AdShowGate) this.target;
                    AdManagerTask task = (AdManagerTask) this.argument;
                    SourceStats stored = null;
                    boolean failed = false;
                    try {
                        // Missing usage stats are turned into an exception that the catch below
                        // counts as a failure, rather than escaping run().
                        if (gate.getUsageSnapshot() == null) {
                            throw new IllegalStateException("usage_unavailable");
                        }
                        // Mode 0 is private mode. A missing "state" key yields null, which below
                        // becomes a fresh default state.
                        String string = gate.appContext.getSharedPreferences("zeroping_ad_frequency", 0).getString("state", null);
                        stored = string != null ? AdShowGate.parseState(string) : null;
                    } catch (Throwable t) {
                        failed = true;
                    }
                    // A failure, a null result and a missing entry all end up as a new
                    // SourceStats. Whether the read failed is still passed alongside it.
                    SourceStats state = stored == null ? new SourceStats() : stored;
                    boolean readFailed = failed;
                    // The reading above runs on this thread. The outcome is handed to the gate's
                    // handler.
                    gate.mainHandler.post(() -> gate.onStateLoaded(state, readFailed, task));
                    break;
                }
            case 28:
                ((AdSourceScheduler) this.target).completeLoad((AdLoadState) this.argument, null, "timeout");
                break;
        }
    }
}
