/*
 * One-argument callback into MainActivity: opcode 0 treats the argument as an ActiveConfig for the
 * node-pool handler, any other opcode as a String for requestDebugAd2.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

import app.config2.ActiveConfig;
import app.functions.ParamAction;

public final class MainActivityCallback implements ParamAction {
   public final int opcode;
   public final MainActivity activity;

   public MainActivityCallback(MainActivity activity, int opcode) {
      this.opcode = opcode;
      this.activity = activity;
   }

   /**
    * A wrongly typed argument fails the cast at invoke time.
    */
   @Override
   public final Object invoke(Object p) {
      switch (this.opcode) {
         case 0:
            return MainActivity.onNodePoolUpdated(this.activity, (ActiveConfig)p);
         default:
            return MainActivity.requestDebugAd2(this.activity, (String)p);
      }
   }
}
