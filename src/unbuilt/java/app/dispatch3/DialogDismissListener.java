/*
 * A dismiss callback whose behaviour depends on type. With type 0, target must be a MainActivity
 * and the call is forwarded to onRegionBlockedDialogDismissed along with the dialog. With any
 * other type, target must be a StatusDialogController, whose progressDialog reference is cleared.
 * Passing a target of the wrong class for its type throws ClassCastException on dismiss.
 */
package app.dispatch3;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zero.ping.vpn.ui.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    /**
     * Untyped so one listener class can serve both owners; its class must match type.
     */
    public final Object target;
    public final AlertDialog dialog;

    public DialogDismissListener(Object obj, AlertDialog alertDialog, int i) {
        this.type = i;
        this.target = obj;
        this.dialog = alertDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                MainActivity.onRegionBlockedDialogDismissed((MainActivity) this.target, this.dialog, dialogInterface);
                return;
            default:
                StatusDialogController statusDialogController = (StatusDialogController) this.target;
                AlertDialog alertDialog = this.dialog;
                // The reference is cleared only when the controller still points at this dialog,
                // so dismissing an older dialog does not wipe a newer one.
                if (statusDialogController.progressDialog == alertDialog) {
                    statusDialogController.progressDialog = null;
                    return;
                }
                return;
        }
    }
}
