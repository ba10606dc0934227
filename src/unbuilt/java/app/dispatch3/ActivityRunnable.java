/*
 * Runs one of two MainActivity route callbacks as a Runnable, passing the stored RoutesSnapshot;
 * the id picks the callback when run.
 */
package app.dispatch3;

import com.zero.ping.vpn.ui.MainActivity;

import app.config2.RoutesSnapshot;

public final class ActivityRunnable implements Runnable {
   public final int id;
   public final MainActivity target;
   public final RoutesSnapshot tag;

   public ActivityRunnable(MainActivity target, RoutesSnapshot tag, int id) {
      this.id = id;
      this.target = target;
      this.tag = tag;
   }

   @Override
   public final void run() {
      // Id 0 reports refreshed routes; any other id takes the pull-to-refresh path.
      switch (this.id) {
         case 0:
            MainActivity.onRoutesRefreshed(this.target, this.tag);
            break;
         default:
            MainActivity.onPullRefreshRoutes(this.target, this.tag);
      }

   }
}
