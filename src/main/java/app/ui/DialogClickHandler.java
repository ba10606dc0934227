/*
 * Dialog button listener that forwards the activity, dialog and pressed button to a MainActivity
 * static handler: kind 0 goes to the diagnostics dialog handler, every other kind to the
 * connection diagnostics choice handler.
 */
package app.ui;

import android.content.DialogInterface;

import com.zero.ping.vpn.ui.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public DialogClickHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                MainActivity.onDiagnosticsDialogClick(activity, dialog, which);
                break;
            default:
                MainActivity.onConnectionDiagnosticsChoice(activity, dialog, which);
        }
    }
}
