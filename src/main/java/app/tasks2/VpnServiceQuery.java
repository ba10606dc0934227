/*
 * Function0 that, when invoked, calls one static method of the bound service chosen by selector
 * and returns its result. Selectors 0 through 9 each map to a different method. Any other value
 * falls through to schedulePolicyAutoDisconnectCheck, so the integer alone decides which call is
 * made.
 */
package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;
import kotlin.jvm.functions.Function0;

public final class VpnServiceQuery implements Function0 {
    public final int selector;
    public final ZeroPingVpnService this$0;
    public VpnServiceQuery(ZeroPingVpnService zeroPingVpnService, int selector_)
    {
        this.selector = selector_;
        this.this$0 = zeroPingVpnService;
    }
    @Override
    public final Object invoke() {
        switch (selector)
        {
            case 0:
                return ZeroPingVpnService.hasNetwork(this.this$0);
            case 1:
                return ZeroPingVpnService.clearRepairOnSessionFailure(this.this$0);
            case 2:
                return ZeroPingVpnService.clearPreparationWork(this.this$0);
            case 3:
                return ZeroPingVpnService.publishConfigPreparingStatus(this.this$0);
            case 4:
                return ZeroPingVpnService.snapshotAttemptedNodeIds(this.this$0);
            case 5:
                return ZeroPingVpnService.awaitPolicyReady(this.this$0);
            case 6:
                return ZeroPingVpnService.publishPreConnectionStatus(this.this$0);
            case 7:
                return ZeroPingVpnService.awaitRemoteConfigRefresh(this.this$0);
            case 8:
                return ZeroPingVpnService.fetchRouteSelection(this.this$0);
            case 9:
                return ZeroPingVpnService.scheduleAutoDisconnectEvaluation(this.this$0);
            // For example, selector 10 and selector -1 both end up here.
            default:
                return ZeroPingVpnService.schedulePolicyAutoDisconnectCheck(this.this$0);
        }
    }

}
