/*
 * Wraps one MainActivity action in a single Runnable object, so the action can be queued or
 * delayed. The type set at construction picks which of fourteen static MainActivity methods
 * receives the activity. Types 0 through 12 map one to one, and any other value falls to the
 * default.
 */
package app.ui;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityActionRunnable implements Runnable {

    /**
     * Fixed for the life of the instance; it is the only thing run switches on.
     */
    public final int type;
    public final MainActivity activity;

    public MainActivityActionRunnable(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity.refreshRoutesStep(this.activity);
                return;
            case 1:
                MainActivity.onNetworkChangeRefresh(this.activity);
                return;
            case 2:
                MainActivity.onResumeDeferred(this.activity);
                return;
            case 3:
                MainActivity.runDeferredUpdate(this.activity);
                return;
            case 4:
                MainActivity.showReviewPrompt(this.activity);
                return;
            case 5:
                MainActivity.renderStatusNow(this.activity);
                return;
            case 6:
                MainActivity.renderContent(this.activity);
                return;
            case 7:
                MainActivity.onPullToRefresh(this.activity);
                return;
            case 8:
                MainActivity.onRegionBlockedChanged(this.activity);
                return;
            case 9:
                MainActivity.onStartupRefreshTimeout(this.activity);
                return;
            case 10:
                MainActivity.onCancelTimeout(this.activity);
                return;
            case 11:
                MainActivity.onDisconnectDelayElapsed(this.activity);
                return;
            case 12:
                MainActivity.runReviewCheck(this.activity);
                return;
            // This branch catches 13 and above as well as negative types, so an unexpected value
            // runs refreshRoutesIfPoolEmpty rather than nothing.
            default:
                MainActivity.refreshRoutesIfPoolEmpty(this.activity);
                return;
        }
    }
}
