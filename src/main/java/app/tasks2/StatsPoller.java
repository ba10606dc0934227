/*
 * Self-rescheduling task that runs while the service is Connected. It refreshes stats, runs the
 * auto-disconnect check, then posts itself again after 3000 ms.
 */
package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

public final class StatsPoller implements Runnable {
    public final ZeroPingVpnService this$0;
    public StatsPoller(ZeroPingVpnService service) {
        this.this$0 = service;
    }
    @Override
    public final void run() {
        if (this.this$0.state == VpnState.Connected) {
            this.this$0.updateConnectedStats();
            this.this$0.evaluateAutoDisconnect();
            // State is checked again after those two calls, so polling stops once the state is no
            // longer Connected.
            if (this.this$0.state == VpnState.Connected) {
                this.this$0.mainHandler.postDelayed(this, 3000L);
            }
        }
    }

}
