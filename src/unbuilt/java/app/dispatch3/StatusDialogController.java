/*
 * Shows or hides one progress dialog, driven by the status values passed to updateStatusDialog.
 * The dialog exists only while the VPN status is "preparing", the phase is "config" or "ping",
 * busy is true, and the activity is still alive. Every other call dismisses any dialog that is
 * showing. At most one dialog is kept in progressDialog, and the dismiss listener attached to it
 * clears that field, so a dialog closed by the user can be shown again on a later call.
 */
package app.dispatch3;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zero.ping.vpn.R;
import com.zero.ping.vpn.ui.MainActivity;

public final class StatusDialogController
{
    public final Activity activity;
    /**
     * Stored at construction; updateStatusDialog itself does not call it.
     */
    public final MainActivityAction callback;
    /**
     * Null whenever no dialog is showing. It is cleared here on hide and by the attached
     * DialogDismissListener.
     */
    public AlertDialog progressDialog;

    public StatusDialogController(final MainActivity activity,
                                  final MainActivityAction callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    public final void updateStatusDialog(
            final String vpnStatus,
            final String phase,
            final boolean busy
    )
    {
        // Comparisons are exact and case-sensitive. For example, ("preparing", "ping", true) shows
        // the dialog, while ("preparing", "connect", true) or ("Preparing", "ping", true) hides
        // it. A null vpnStatus or phase throws.
        final boolean statusDialogActive =
                vpnStatus.equals("preparing") &&
                        (phase.equals("config") ||
                                phase.equals("ping")) &&
                        busy;

        // A finishing or destroyed activity also forces the hide path, so no dialog is left
        // attached to a closing window.
        if (!statusDialogActive ||
                activity.isFinishing() ||
                activity.isDestroyed())
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            progressDialog = null;
            return;
        }

        // Repeated calls while the dialog is up return here, so dialogs never stack.
        if (progressDialog != null)
        {
            return;
        }

        // 24 density-independent units converted to pixels; at density 2.0 this is 48 px, and the
        // spinner below is 96 px square.
        final int padding = (int) (24 * activity.getResources()
                .getDisplayMetrics()
                .density);

        final LinearLayout content =
                new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(
                padding,
                padding,
                padding,
                padding
        );

        final ProgressBar progressBar =
                new ProgressBar(activity);
        content.addView(
                progressBar,
                new LinearLayout.LayoutParams(
                        padding * 2,
                        padding * 2
                )
        );

        final TextView text =
                new TextView(activity);
        text.setText(R.string.status_optimizing_nodes);
        text.setTextSize(17f);
        // Left padding only, to separate the text from the spinner.
        text.setPadding(padding, 0, 0, 0);
        // Zero width with weight 1 makes the text fill whatever width the spinner leaves.
        content.addView(
                text,
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                )
        );

        final AlertDialog dialog =
                new AlertDialog.Builder(activity)
                        .setView(content)
                        .setNegativeButton(
                                R.string.btn_cancel,
                                new StatusDialogClickListener(0, this)
                        )
                        .setOnCancelListener(
                                new StatusDialogCancelListener(this)
                        )
                        .create();
        // Outside touches cannot close it, so it closes only through the hide path here, the
        // cancel button or a back-press cancel.
        dialog.setCanceledOnTouchOutside(false);
        // Type 1 clears progressDialog only if it still refers to this dialog.
        dialog.setOnDismissListener(
                new DialogDismissListener(this, dialog, 1)
        );
        dialog.show();
        // Stored only after show, so a failed show leaves the field null.
        progressDialog = dialog;
    }
}
