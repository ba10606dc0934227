/*
 * Dialog listener for the auto-disconnect warning that forwards the activity, a warning snapshot,
 * the dialog and the pressed button to MainActivity. The two constructors take the same arguments
 * in opposite order, and that order alone sets kind. Activity first gives 0, the accept handler,
 * and snapshot first gives 1, the decline handler, so swapping the arguments at a call site swaps
 * the outcome.
 */
package app.ui;

import android.content.DialogInterface;

import app.tasks2.AutoDisconnectWarningSnapshot;

import com.zero.ping.vpn.ui.MainActivity;

public final class TargetDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final AutoDisconnectWarningSnapshot target;

    public TargetDialogClickListener(MainActivity activity, AutoDisconnectWarningSnapshot target) {
        this.kind = 0;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                MainActivity.onAutoDisconnectWarningAccepted(this.activity, this.target, dialog, which);
                break;
            default:
                MainActivity.onAutoDisconnectWarningDeclined(this.activity, this.target, dialog, which);
        }
    }

    public TargetDialogClickListener(AutoDisconnectWarningSnapshot target, MainActivity activity) {
        this.kind = 1;
        this.target = target;
        this.activity = activity;
    }
}
