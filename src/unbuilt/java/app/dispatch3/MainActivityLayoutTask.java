/*
 * A Runnable that passes a LinearLayout to MainActivity.renderRoutesInto when type is 0, and to
 * showSettingsScreen2 for any other type.
 */
package app.dispatch3;

import android.widget.LinearLayout;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityLayoutTask implements Runnable
{
    public final int type;
    public final LinearLayout layout;

    public MainActivityLayoutTask(LinearLayout linearLayout,
                                  int i

    )
    {
        this.type = i;
        this.layout = linearLayout;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
                MainActivity.renderRoutesInto(layout);
                return;
            default:
                MainActivity.showSettingsScreen2(layout);
        }
    }
}
