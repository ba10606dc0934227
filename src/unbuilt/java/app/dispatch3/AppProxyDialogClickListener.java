/*
 * Handles dialog buttons for the app-proxy screen. The action code set at construction picks the
 * outcome: 0 finishes the activity, 1 applies the settings with true, and any other value applies
 * them with false. The which argument is ignored, so each button needs its own instance.
 */
package app.dispatch3;

import android.content.DialogInterface;

import com.zero.ping.vpn.ui.AppProxyActivity;

public final class AppProxyDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppProxyActivity activity;

    public AppProxyDialogClickListener(AppProxyActivity appProxyActivity, int i) {
        this.action = i;
        this.activity = appProxyActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        AppProxyActivity appProxyActivity = this.activity;
        switch (i2) {
            case 0:
                appProxyActivity.finish();
                return;
            case 1:
                // Action 1 is attached to the reconnect button built in AppProxyButtonListener.
                appProxyActivity.applySettings(true);
                return;
            default:
                appProxyActivity.applySettings(false);
                return;
        }
    }
}
