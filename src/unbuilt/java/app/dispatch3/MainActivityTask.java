/*
 * A Runnable that carries only the activity and calls one MainActivity static method chosen by
 * type. Codes 0 through 12 each map to one method, and every other value falls to
 * refreshRoutesIfNodePoolMissing. Because the code is a plain int, passing a wrong number silently
 * runs a different action instead of failing.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityTask implements Runnable
{
    /**
     * Values 0 to 12 are explicit cases; 13, any larger value and any negative value all reach the
     * default branch.
     */
    public final int type;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity,
                            int i

    )
    {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
                MainActivity.showReviewRating(activity);
                return;
            case 1:
                MainActivity.onActivityStart2(activity);
                return;
            case 2:
                MainActivity.onRuntimeReady2(activity);
                return;
            case 3:
                MainActivity.startRemoteConfigBootstrap(activity);
                return;
            case 4:
                MainActivity.onRenderStatus(activity);
                return;
            case 5:
                MainActivity.renderStatusScreen(activity);
                return;
            case 6:
                MainActivity.onPullToRefresh(activity);
                return;
            case 7:
                MainActivity.onRegionBlockedChanged(activity);
                return;
            case 8:
                MainActivity.onStartupNodeRefreshTimeout(activity);
                return;
            case 9:
                MainActivity.onCancelTimeout(activity);
                return;
            case 10:
                MainActivity.onDisconnectDelay(activity);
                return;
            case 11:
                MainActivity.onReviewCheck(activity);
                return;
            case 12:
                MainActivity.retryRoutesRefresh(activity);
                return;
            // Reached for every type outside 0 to 12.
            default:
                MainActivity.refreshRoutesIfNodePoolMissing(activity);
        }
    }
}
