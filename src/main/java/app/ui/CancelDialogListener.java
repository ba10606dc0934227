/*
 * Passes a cancel on the optimizing progress dialog on to the callback held by its
 * OptimizingDialogController.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    /**
     * The owner whose listener runs on cancel; OptimizingDialogController attaches this instance
     * with setOnCancelListener.
     */
    public final OptimizingDialogController controller;

    public CancelDialogListener(OptimizingDialogController optimizingDialogController) {
        this.controller = optimizingDialogController;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // This runs for back-key cancels, because the controller turns off cancel on outside taps.
        this.controller.listener.invoke();
    }
}
