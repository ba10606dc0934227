/*
 * Sends a dialog button click to MainActivity's auto-disconnect warning handlers, passing the
 * snapshot, activity, dialog and button index.
 */
package app.dispatch3;

import android.content.DialogInterface;

import app.vpn.AutoDisconnectWarningSnapshot;
import com.zero.ping.vpn.ui.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
   public final int opcode;
   public final AutoDisconnectWarningSnapshot listener;
   public final MainActivity activity;

   /**
    * Argument order selects the handler: listener then activity sets opcode 1, the secondary
    * action; activity then listener sets opcode 0, the main action.
    */
   public DialogClickHandler(AutoDisconnectWarningSnapshot listener, MainActivity activity) {
      this.opcode = 1;
      this.listener = listener;
      this.activity = activity;
   }

   public DialogClickHandler(MainActivity activity, AutoDisconnectWarningSnapshot listener) {
      this.opcode = 0;
      this.activity = activity;
      this.listener = listener;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (this.opcode != 0) {
         MainActivity.handleAutoDisconnectWarningSecondaryAction(this.listener, this.activity, dialog, which);
      } else {
         MainActivity.handleAutoDisconnectWarningAction(this.listener, this.activity, dialog, which);
      }
   }
}
