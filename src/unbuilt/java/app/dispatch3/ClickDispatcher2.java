/*
 * Routes a view click to one of thirteen handlers chosen by the id, casting the untyped target to
 * the class that handler expects. Id 0 goes to MainActivity's settings-row handler, ids 1 to 11 go
 * to short-named classes, and any other id goes to IntegrationInspectorActivity.
 */
package app.dispatch3;

import android.view.View;

import com.vungle.ads.NativeAd;
import com.vungle.ads.internal.n1_2;
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity;
import com.zero.ping.vpn.ui.MainActivity;

import yads.bb4;
import yads.ea4;
import yads.fw2;
import yads.p25;
import yads.t12;
import yads.ud5;
import yads.vl0;
import yads.yx2;

import app.functions.ParamAction;
import app.functions.SettingsRowAction;

public final class ClickDispatcher2 implements View.OnClickListener {
   public final int id;
   /**
    * The target's runtime class must match the id given with it; a mismatch is not caught at
    * construction and surfaces as a ClassCastException on the first click.
    */
   public final Object target;

   public ClickDispatcher2(int id, Object target) {
      this.id = id;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      switch (this.id) {
         case 0:
            MainActivity.onSettingsRowClick((SettingsRowAction)this.target, view);
            break;
         case 1:
            bb4.a((bb4)this.target, view);
            break;
         case 2:
            ((ea4)this.target).a(view);
            break;
         case 3:
            fw2.a((fw2)this.target, view);
            break;
         case 4:
            p25.a((p25)this.target, view);
            break;
         case 5:
            t12.a((t12)this.target, view);
            break;
         case 6:
            ud5.a((ud5)this.target, view);
            break;
         case 7:
            // Id 7 is the one branch whose target is cast to the app's ParamAction rather than to
            // the class that owns the handler.
            vl0.a((ParamAction)this.target, view);
            break;
         case 8:
            yx2.a((yx2)this.target, view);
            break;
         case 9:
            NativeAd.a((NativeAd)this.target, view);
            break;
         case 10:
            com.vungle.ads.internal.ui.view.k_2.a((n1_2)this.target, view);
            break;
         case 11:
            com.vungle.ads.internal.ui.view.m_2.a((com.vungle.ads.internal.ui.view.m_2)this.target, view);
            break;
         default:
            IntegrationInspectorActivity.i((IntegrationInspectorActivity)this.target, view);
      }
   }
}
