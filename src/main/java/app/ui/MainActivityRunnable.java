/*
 * Defers delivery of a node refresh result. The activity and result are captured at construction
 * and handed over only when the runnable executes, on whichever thread runs it.
 */
package app.ui;

import app.config.NodeRefreshResult;

import com.zero.ping.vpn.ui.MainActivity;

/**
 * Runs a NodeRefreshResult into MainActivity. Index 0 reports a pool update, and any other value a
 * pull-to-refresh.
 */
public final class MainActivityRunnable implements Runnable {
    public final int index;
    public final MainActivity activity;
    public final NodeRefreshResult result;

    public MainActivityRunnable(MainActivity activity, NodeRefreshResult result, int index) {
        this.index = index;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                MainActivity.onNodePoolUpdated(this.activity, this.result);
                break;
            // Every index other than 0 lands here, not just 1.
            default:
                MainActivity.onPullToRefresh(this.activity, this.result);
        }
    }
}
