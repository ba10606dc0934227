/*
 * A Runnable that fills a LinearLayout: type 0 calls MainActivity.renderRoutesContent2, and every
 * other type calls MainActivity.showSettings.
 */
package app.ui;

import android.widget.LinearLayout;

import com.zero.ping.vpn.ui.MainActivity;

public final class LayoutRunnable implements Runnable {

    public final int type;
    public final LinearLayout layout;

    /**
     * The layout is captured here and handed unchanged to whichever method run selects.
     */
    public LayoutRunnable(LinearLayout linearLayout, int i) {
        this.type = i;
        this.layout = linearLayout;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity.renderRoutesContent2(this.layout);
                return;
            default:
                MainActivity.showSettings(this.layout);
                return;
        }
    }
}
