/*
 * Forwards touches to MainActivity's row touch handlers with the stored layout; opcode 0 means
 * settings rows, any other value route rows.
 */
package app.dispatch3;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zero.ping.vpn.ui.MainActivity;

public final class LayoutTouchHandler implements View.OnTouchListener {
   public final int opcode;
   public final LinearLayout layout;

   public LayoutTouchHandler(LinearLayout layout, int opcode) {
      this.opcode = opcode;
      this.layout = layout;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      boolean handled;
      if (this.opcode != 0) {
         handled = MainActivity.onRouteRowTouch(this.layout, view, event);
      } else {
         handled = MainActivity.onSettingsRowTouch(this.layout, view, event);
      }

      // Returning true consumes the event, so the touched view's own onTouchEvent does not run.
      return handled;
   }
}
