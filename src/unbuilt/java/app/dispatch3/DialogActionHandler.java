/*
 * Dialog button listener that picks one of four handlers by opcode: 0 runs the
 * StatusDialogController's close action, 1 and 2 pass a ParamAction or SettingsRowAction with the
 * dialog and button index to tl0.a, and any other value goes to w_2.a.
 */
package app.dispatch3;

import android.content.DialogInterface;

import yads.tl0;

import app.functions.ParamAction;
import app.functions.SettingsRowAction;

public final class DialogActionHandler implements DialogInterface.OnClickListener {
   public final int opcode;
   public final Object target;

   public DialogActionHandler(int opcode, Object target) {
      this.opcode = opcode;
      this.target = target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.opcode) {
         case 0:
            ((StatusDialogController)this.target).closeAction.invoke();
            break;
         case 1:
            tl0.a((ParamAction)this.target, dialog, which);
            break;
         case 2:
            tl0.a((SettingsRowAction)this.target, dialog, which);
            break;
         default:
            com.vungle.ads.internal.presenter.w_2.a((com.vungle.ads.internal.presenter.w_2)this.target, dialog, which);
      }

   }
}
