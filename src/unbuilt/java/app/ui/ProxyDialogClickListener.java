/*
 * Handles dialog button clicks for AppProxyActivity. Type 0 finishes without saving, type 1 saves
 * with true, and any other type saves with false.
 */
package app.ui;

import android.content.DialogInterface;

import com.zero.ping.vpn.ui.AppProxyActivity;

public final class ProxyDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final AppProxyActivity activity;

    public ProxyDialogClickListener(AppProxyActivity appProxyActivity, int i) {
        this.type = i;
        this.activity = appProxyActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                int i2 = AppProxyActivity.DEFAULT_VALUE;
                // Type 0 calls finish directly, so no selection or mode change is saved.
                this.activity.finish();
                return;
            case 1:
                int i3 = AppProxyActivity.DEFAULT_VALUE;
                // ProxyButtonClickListener uses this type for the reconnect dialog's positive
                // button.
                this.activity.saveAndFinish(true);
                return;
            default:
                int i4 = AppProxyActivity.DEFAULT_VALUE;
                // Any type other than 0 or 1 reaches this branch, including 2, which the neutral
                // button uses.
                this.activity.saveAndFinish(false);
                return;
        }
    }
}
