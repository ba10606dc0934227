package app.dispatch3;

import com.zero.ping.vpn.ui.PremiumActivity;

import app.functions.SettingsRowAction;
import app.lang.UnitResult;

/**
 * Opcode 0 opens terms, 1 opens privacy, and any other opens subscription management.
 */
public final class PremiumLinkAction implements SettingsRowAction {
   public final int opcode;
   public final PremiumActivity activity;

   public PremiumLinkAction(PremiumActivity activity, int opcode) {
      this.opcode = opcode;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      int opcode = this.opcode;
      // Every branch returns the same UnitResult.
      UnitResult result = UnitResult.INSTANCE;
      PremiumActivity activity = this.activity;
      switch (opcode) {
         case 0:
            {
               int zero = PremiumActivity.ZERO_VALUE;
               activity.openLink("terms");
               return result;
            }
         case 1:
            {
               int zero = PremiumActivity.ZERO_VALUE;
               activity.openLink("privacy");
               return result;
            }
         default:
            {
               int zero = PremiumActivity.ZERO_VALUE;
               activity.openSubscriptionManagement();
               return result;
            }
      }
   }
}
