/*
 * Holds one session's request, setup step and result code; isActive needs a session and any step
 * but HandedOff, so a null step counts as active.
 */
package app.dispatch3;

import java.util.concurrent.atomic.AtomicInteger;

public final class SessionState {
   /**
    * Shared by all instances and starting at 4096, the same floor SequenceStepper wraps back to.
    */
   public static final AtomicInteger requestCodes = new AtomicInteger(4096);
   public SessionRequest session;
   public SetupStep step;
   public Integer resultCode;

   public final boolean hasSession() {
      return this.session != null;
   }

   public final boolean isActive() {
      return this.hasSession() && this.step != SetupStep.HandedOff;
   }
}
