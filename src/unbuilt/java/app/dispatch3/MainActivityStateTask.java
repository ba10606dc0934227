/*
 * A Runnable that passes a RuntimeState to MainActivity. Type 0 calls handleVpnPermissionResult,
 * and any other value calls onVpnPermissionResult. The activity and state are captured at
 * construction.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityStateTask implements Runnable
{
    public final int type;
    public final MainActivity activity;
    public final RuntimeState state;

    public MainActivityStateTask(MainActivity mainActivity,
                                 RuntimeState runtimeState,
                                 int i

    )
    {
        this.type = i;
        this.activity = mainActivity;
        this.state = runtimeState;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
                MainActivity.handleVpnPermissionResult(activity, state);
                return;
            default:
                MainActivity.onVpnPermissionResult(activity, state);
        }
    }
}
