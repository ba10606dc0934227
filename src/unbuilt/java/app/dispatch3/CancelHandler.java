/*
 * Runs the StatusDialogController's close action when its dialog is cancelled, the same action
 * DialogActionHandler runs for opcode 0.
 */
package app.dispatch3;

import android.content.DialogInterface;

public final class CancelHandler implements DialogInterface.OnCancelListener {
   public final StatusDialogController action;

   public CancelHandler(StatusDialogController action) {
      this.action = action;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.action.closeAction.invoke();
   }
}
