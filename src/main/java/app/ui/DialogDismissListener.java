/*
 * One dismiss listener class serves two dialog owners. The type chosen at construction picks the
 * action, target is the owner, and argument is the dialog the listener was attached to.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zero.ping.vpn.ui.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public DialogDismissListener(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Type 0 passes the activity, its dialog and the dismissed interface to
        // MainActivity.onDialogDismissed; any type other than 0 or 1 does nothing.
        switch (this.type) {
            case 0:
                MainActivity.onDialogDismissed((MainActivity) this.target, (AlertDialog) this.argument, dialogInterface);
                return;
            case 1:
                OptimizingDialogController optimizingDialogController = (OptimizingDialogController) this.target;
                AlertDialog alertDialog = (AlertDialog) this.argument;
                // Clears the controller's field only while it still holds this dialog, so a late
                // dismiss does not drop a newer dialog stored after it.
                if (optimizingDialogController.dialog == alertDialog) {
                    optimizingDialogController.dialog = null;
                    return;
                }
                return;
        }
    }
}
