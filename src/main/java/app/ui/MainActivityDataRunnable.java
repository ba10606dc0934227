/*
 * A Runnable that hands a stored UiAction to MainActivity: type 0 passes it to applyUiAction, and
 * any other type passes it to onVpnPermissionResult.
 */
package app.ui;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityDataRunnable implements Runnable {
    public final MainActivity activity;
    public final int type;
    /**
     * Captured at construction and passed unchanged to whichever method runs.
     */
    public final UiAction action;

    public MainActivityDataRunnable(MainActivity mainActivity, UiAction uiAction, int i) {
        this.type = i;
        this.activity = mainActivity;
        this.action = uiAction;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity.applyUiAction(this.activity, this.action);
                return;
            default:
                MainActivity.onVpnPermissionResult(this.activity, this.action);
                return;
        }
    }
}
