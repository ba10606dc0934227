/*
 * Click listener that routes a tap to one of fourteen static MainActivity click methods, passing
 * the activity and the clicked view; the opcode fixed at construction picks the method, and
 * nothing is returned to the view.
 */
package app.dispatch3;

import android.view.View;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityClickHandler implements View.OnClickListener {
   public final int opcode;
   public final MainActivity activity;

   public MainActivityClickHandler(MainActivity activity, int opcode) {
      this.opcode = opcode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View p) {
      MainActivity activity = this.activity;
      // Opcodes 0 to 12 map one-to-one to named handlers; 13 and any other value fall to
      // onDebugPanelClick, so an out-of-range opcode takes that path rather than failing.
      switch (this.opcode) {
         case 0:
            MainActivity.onFirstContentClick(activity, p);
            break;
         case 1:
            MainActivity.onSecondContentClick(activity, p);
            break;
         case 2:
            MainActivity.onContentRowClicked(activity, p);
            break;
         case 3:
            MainActivity.onContentButtonClicked(activity, p);
            break;
         case 4:
            MainActivity.onContentClick(activity, p);
            break;
         case 5:
            MainActivity.onThirdContentClick(activity, p);
            break;
         case 6:
            MainActivity.onFourthContentClick(activity, p);
            break;
         case 7:
            MainActivity.onRouteCardClick(activity, p);
            break;
         case 8:
            MainActivity.onLanguageOptionClick(activity, p);
            break;
         case 9:
            MainActivity.onRoutesContentClick(activity, p);
            break;
         case 10:
            MainActivity.onHeaderClick(activity, p);
            break;
         case 11:
            MainActivity.onSettingsItemClick(activity, p);
            break;
         case 12:
            MainActivity.onDebugPanelClick2(activity, p);
            break;
         default:
            MainActivity.onDebugPanelClick(activity, p);
      }

   }
}
