/*
 * A Runnable that hands a HomeUiModel to one of three MainActivity static methods. Type 0 calls
 * onStateRendered, 1 calls onRenderAdState2, and any other value calls render2. This lets a single
 * class be posted from each call site with the activity and model captured at construction.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityCallbackTask implements Runnable
{
    public final int type;
    public final MainActivity activity;
    public final HomeUiModel model;

    public MainActivityCallbackTask(MainActivity mainActivity,
                                    HomeUiModel homeUiModel,
                                    int i

    )
    {
        this.type = i;
        this.activity = mainActivity;
        this.model = homeUiModel;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
                MainActivity.onStateRendered(activity, model);
                return;
            case 1:
                MainActivity.onRenderAdState2(activity, model);
                return;
            // Every type other than 0 and 1, including negative values, ends up here.
            default:
                MainActivity.render2(activity, model);
        }
    }
}
