/*
 * A Runnable that pairs MainActivity with a text value: type 0 passes it to scheduleNodePing, and
 * any other type passes it to startNodeRefresh.
 */
package app.ui;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityTextRunnable implements Runnable {

    public final int type;
    public final MainActivity activity;
    public final String text;

    /**
     * The type comes first here, while the other runnables in this package take it last.
     */
    public MainActivityTextRunnable(int i, MainActivity mainActivity, String str) {
        this.type = i;
        this.activity = mainActivity;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity.scheduleNodePing(this.activity, this.text);
                return;
            default:
                MainActivity.startNodeRefresh(this.activity, this.text);
                return;
        }
    }
}
