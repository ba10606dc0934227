package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import io.appmetrica.analytics.impl.Ha;

import yads.cv4;
import yads.go_2;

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
    // Only 0, 1 and 2 pick specific calls. Every other value, including negatives, takes the last
    // branch. A target of the wrong type throws ClassCastException when run, not when constructed.
    int currentMode = mode;
        if(currentMode != 0) {
            if(currentMode != 1) {
                if(currentMode != 2) {
                    Ha.a(((Ha)target), argument);
                }
                else {
                    ((go_2)target).a(argument);
                }
            }
            else {
                ((cv4)target).a(argument);
            }
        }
        else {
            // Mode 0 passes the captured int to stopRejectedStart, with the target as the service.
            ZeroPingVpnService.stopRejectedStart(((ZeroPingVpnService)target), argument);
        }
    }

    public final Object target;
    public final int argument;
    public final int mode;
}
