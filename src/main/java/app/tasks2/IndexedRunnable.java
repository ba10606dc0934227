package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

// Runnable that hands a captured target and int argument to the call selected by mode.
public final class IndexedRunnable implements Runnable {
    public IndexedRunnable(Object target, int argument, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
    int currentMode = mode;
        if(currentMode == 0) {
            // Mode 0 passes the captured int to stopRejectedStart, with the target as the service.
            ZeroPingVpnService.stopRejectedStart(((ZeroPingVpnService)target), argument);
        }
    }

    public final Object target;
    public final int argument;
    public final int mode;
}
