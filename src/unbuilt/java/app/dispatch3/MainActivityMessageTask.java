/*
 * A Runnable that passes a message string to MainActivity. Type 0 calls scheduleAbnormalNodePing,
 * and any other value calls logStartupNodeRefresh.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityMessageTask implements Runnable
{
    public final int type;
    public final MainActivity activity;
    public final String message;

    /**
     * Unlike the sibling tasks, the type code is the first parameter here rather than the last.
     */
    public MainActivityMessageTask(int i,

                                   MainActivity mainActivity,
                                   String string)
    {
        this.type = i;
        this.activity = mainActivity;
        this.message = string;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
                MainActivity.scheduleAbnormalNodePing(activity, message);
                return;
            default:
                MainActivity.logStartupNodeRefresh(activity, message);
        }
    }
}
