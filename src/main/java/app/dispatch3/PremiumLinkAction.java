/*
 * Runs one of three PremiumActivity actions when invoked as a Kotlin no-argument function,
 * choosing by the opcode given at construction.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.PremiumActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PremiumLinkAction implements Function0<Unit> {
   public final int opcode;
   public final PremiumActivity activity;

   public PremiumLinkAction(PremiumActivity activity, int opcode) {
      this.opcode = opcode;
      this.activity = activity;
   }

   @Override
   public final Unit invoke() {
      int opcode = this.opcode;
      // Every branch returns Unit.
      Unit result = Unit.INSTANCE;
      PremiumActivity activity = this.activity;
      // Opcode 0 opens the "terms" link and 1 the "privacy" link; every other value, negatives
      // included, opens subscription management.
      switch (opcode) {
         case 0:
            {
               activity.openLink("terms");
               return result;
            }
         case 1:
            {
               activity.openLink("privacy");
               return result;
            }
         default:
            {
               activity.openSubscriptionManagement();
               return result;
            }
      }
   }
}
