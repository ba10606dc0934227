/*
 * Shows and hides one modal progress dialog while nodes are prepared. updateProgressDialog decides
 * from phase, step and visibility whether the dialog should exist, creating it once and dismissing
 * it otherwise. The dialog field is shared with DialogDismissListener type 1, which clears it when
 * that same dialog closes. A back-key cancel reaches listener through CancelDialogListener.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zero.ping.vpn.R;
import com.zero.ping.vpn.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class OptimizingDialogController {
    /**
     * Hosts the dialog and supplies its resources; it is checked for finishing or destroyed before
     * each show.
     */
    public final Activity activity;
    public final Function0<?> listener;
    /**
     * The dialog now showing, or null; this code keeps at most one at a time.
     */
    public AlertDialog dialog;

    public OptimizingDialogController(MainActivity mainActivity, Function0<?> callback) {
        this.activity = mainActivity;
        this.listener = callback;
    }

    // Shows a progress dialog while nodes are being prepared, otherwise dismisses it.
    public final void updateProgressDialog(String phase, String step, boolean visible) {
        // phase and step must be non-null because equals is called on them; any other phase or
        // step falls through to the dismiss path.
        if (phase.equals("preparing") && (step.equals("config") || step.equals("ping"))) {
            Activity activity = this.activity;
            // A hidden request, or an activity that is finishing or destroyed, also dismisses
            // instead of showing.
            if (visible && !activity.isFinishing() && !activity.isDestroyed()) {
                // An existing dialog is kept, so repeated progress updates do not stack dialogs.
                if (this.dialog != null) {
                    return;
                }
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                // This is 24 dp in pixels: at density 2.0 it gives 48 px of padding and a 96 by 96
                // px spinner.
                int i = (int) (displayMetrics.density * ((float) 24));
                LinearLayout linearLayout = new LinearLayout(activity);
                // Orientation 0 is horizontal, and gravity 16 centers the children vertically.
                linearLayout.setOrientation(0);
                linearLayout.setGravity(16);
                linearLayout.setPadding(i, i, i, i);
                Context context = activity;
                linearLayout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(i * 2, i * 2));
                TextView textView = new TextView(context);
                textView.setText(R.string.status_optimizing_nodes);
                textView.setTextSize(17.0f);
                textView.setPadding(i, 0, 0, 0);
                // Width 0 with weight 1 lets the text take the space left after the spinner; -2 is
                // wrap content for the height.
                linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                AlertDialog alertDialog = new AlertDialog.Builder(context).setView(linearLayout).setNegativeButton(R.string.btn_cancel, new OptimizingDialogClickListener(0, this)).setOnCancelListener(new CancelDialogListener(this)).create();
                // Outside taps neither close the dialog nor trigger the cancel callback.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnDismissListener(new DialogDismissListener(this, 1, alertDialog));
                alertDialog.show();
                // Stored after show, so the next visible call sees it and returns early.
                this.dialog = alertDialog;
                return;
            }
        }
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even when it was already null, so the next qualifying call builds a fresh
        // dialog.
        this.dialog = null;
    }
}
