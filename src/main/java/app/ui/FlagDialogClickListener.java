/*
 * Dialog button listener that passes a boolean fixed at construction, with the activity, dialog
 * and pressed button, to MainActivity.onDiagnosticsDialogChoice, so one handler can tell which
 * flag value its dialog was built with.
 */
package app.ui;

import android.content.DialogInterface;

import com.zero.ping.vpn.ui.MainActivity;

public final class FlagDialogClickListener implements DialogInterface.OnClickListener {
    public final boolean flag;
    public final MainActivity activity;

    public FlagDialogClickListener(MainActivity activity, boolean flag) {
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.onDiagnosticsDialogChoice(this.flag, this.activity, dialog, which);
    }
}
