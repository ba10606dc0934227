/*
 * Function0 bound to the VPN service and an ActiveConfig that calls one of two service methods,
 * depending on which constructor built it. The (service, config) constructor sets selector 1,
 * which publishes a preparing status. The (config, service) constructor sets selector 0, which
 * resolves a route config through orDefaultRouteConfig.
 */
package app.tasks2;

import app.config.ActiveConfig;
import kotlin.jvm.functions.Function0;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

public final class VpnAction implements Function0 {
    public final int selector;
    public final ZeroPingVpnService this$0;
    public final ActiveConfig $config;

    public VpnAction(ZeroPingVpnService zeroPingVpnService, ActiveConfig Config)
    {
        this.selector = 1;
        this.this$0 = zeroPingVpnService;
        this.$config = Config;
    }

    @Override
    public final Object invoke() {
        switch (selector)
        {
            case 0:
            {
                ActiveConfig Config = this.$config;
                return ZeroPingVpnService.orDefaultRouteConfig(this.this$0, Config);
            }
            default:
                return ZeroPingVpnService.publishPreparingStatus(this.this$0, this.$config);
        }
    }

    public VpnAction(ActiveConfig Config, ZeroPingVpnService zeroPingVpnService)
    {
        this.selector = 0;
        this.$config = Config;
        this.this$0 = zeroPingVpnService;
    }

}
