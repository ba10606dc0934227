/*
 * Next-value function for an IntUnaryOperator caller: mode 0, set by the constructor, counts up,
 * and any other mode counts down.
 */
package app.dispatch3;

import java.util.function.IntUnaryOperator;

public final class SequenceStepper implements IntUnaryOperator {
   public final int mode;

   public SequenceStepper() {
      this.mode = 0;
   }

   @Override
   public final int applyAsInt(int currentValue) {
      switch (this.mode) {
         case 0:
            // request codes wrap back to 4096 after 65535
            return currentValue == 65535 ? 4096 : currentValue + 1;
         default:
            {
               // Counting down stops at 0, e.g. 0 gives -1, which is clamped back to 0.
               int decremented = currentValue - 1;
               return decremented < 0 ? 0 : decremented;
            }
      }
   }
}
