/*
 * Runs one of two static ZeroPingVpnService calls on a captured service when run: mode 0 calls
 * disableAutoDisconnectIfPolicyOff, and any other mode calls requestAutoDisconnectEvaluation.
 */
package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

// Runnable that runs one of two ZeroPingVpnService tasks, selected by mode.
public final class ServiceRunnable implements Runnable {
    public ServiceRunnable(ZeroPingVpnService service, int mode) {
        super();
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Only 0 is tested, so every nonzero mode, negatives included, takes the evaluation
        // branch.
        if(mode == 0){
            ZeroPingVpnService.disableAutoDisconnectIfPolicyOff(service);
        }else{
            ZeroPingVpnService.requestAutoDisconnectEvaluation(service);}

    }

    public final ZeroPingVpnService service;
    public final int mode;
}
