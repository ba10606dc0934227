/*
 * Touch listener that passes each event and a LinearLayout captured at construction to a
 * MainActivity handler: index 0 to the settings row one, any other index to the routes one. The
 * handler's boolean is returned unchanged, so it decides whether the event is consumed.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zero.ping.vpn.ui.MainActivity;

public final class LayoutTouchListener implements View.OnTouchListener {
    public final int index;
    public final LinearLayout layout;

    public LayoutTouchListener(LinearLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.index) {
            case 0:
                return MainActivity.onSettingsRowTouch(this.layout, view, motionEvent);
            default:
                return MainActivity.onRoutesTouch(this.layout, view, motionEvent);
        }
    }
}
