/*
 * Runnable that passes a stored target, argument and payload to a handler chosen by selector. Only
 * selector 0 does anything: it forwards to the service's session-timeout handler, with the payload
 * cast to ConnectTimer. For any other selector, run does nothing.
 */
package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

public final class DispatchRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public final int argument;
    public final Object payload;

    public DispatchRunnable(Object target, int argument, Object payload, int selector) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                ZeroPingVpnService.onConnectionSessionTimeout((ZeroPingVpnService) target, (ConnectTimer) payload, argument);
                break;
        }
    }

    /**
     * Sets the same fields as the other constructor; only the order of the argument and payload
     * parameters differs.
     */
    public DispatchRunnable(Object target, Object payload, int argument, int selector) {
        this.selector = selector;

        this.target = target;
        this.payload = payload;
        this.argument = argument;
    }
}
