/*
 * Function0 capturing the service, a NodeProfile and an ActiveConfig snapshot, and passing both
 * captured values to one service method when invoked. Selector 0 marks the verifying state; every
 * other selector publishes the connecting state.
 */
package app.tasks2;

import app.config.ActiveConfig;
import app.config.NodeProfile;
import kotlin.jvm.functions.Function0;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

public final class VpnServiceTask implements Function0 {
    public final int selector;
    public final ZeroPingVpnService this$0;
    public final NodeProfile $config;
    public final ActiveConfig $nodesSnapshot;
    @Override
    public final Object invoke() {
        switch (selector)
        {
            case 0:
            {
                NodeProfile Config = this.$config;
                ActiveConfig nodesSnapshot = this.$nodesSnapshot;
                return ZeroPingVpnService.markVerifyingState(this.this$0, Config, nodesSnapshot);
            }
            default:
            {
                NodeProfile Config = this.$config;
                ActiveConfig nodesSnapshot = this.$nodesSnapshot;
                return ZeroPingVpnService.publishConnectingState(this.this$0, Config, nodesSnapshot);
            }
        }
    }

    /**
     * The selector is passed explicitly as the last parameter. In VpnAction, by contrast, the
     * order of the arguments picks the selector.
     */
    public VpnServiceTask(ZeroPingVpnService ZeroPingVpnService, NodeProfile Config, ActiveConfig nodesSnapshot, int selector_) {
        this.selector = selector_;
        this.this$0 = ZeroPingVpnService;
        this.$config = Config;
        this.$nodesSnapshot = nodesSnapshot;
    }

}
