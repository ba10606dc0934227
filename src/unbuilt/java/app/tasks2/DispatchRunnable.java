package app.tasks2;

import android.graphics.Bitmap;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import java.util.concurrent.CopyOnWriteArraySet;

import app.nodepool.EventListener;
import app.nodepool.NodeStateStore;

import yads.ue3;
import yads.xe3;

/**
 * Forwards target, argument and payload to the handler chosen by selector. Target and payload are
 * cast to the types that handler expects, so a mismatch throws ClassCastException when run.
 */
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
            case 1:
                xe3.a((CopyOnWriteArraySet) target, argument, (ue3) payload);
                break;
            case 2:
                ((EventListener) ((NodeStateStore) target).listener).onEvent(argument, payload);
                break;
            default:
                com.vungle.ads.internal.util.i.a((com.vungle.ads.internal.util.j_2) target, (Bitmap) payload, argument);
                break;
        }
    }

    /**
     * Same fields as the other constructor, but argument and payload are swapped in the parameter
     * list.
     */
    public DispatchRunnable(Object target, Object payload, int argument, int selector) {
        this.selector = selector;

        this.target = target;
        this.payload = payload;
        this.argument = argument;
    }
}
