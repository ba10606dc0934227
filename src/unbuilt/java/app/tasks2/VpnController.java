/*
 * Owns a probe scope guarded by lock, plus a connector and a monitor built in the constructor. A
 * cached thread pool using NamedThreadFactory is shared by all instances. stopEngine detaches the
 * scope under the lock and cancels it after releasing the lock.
 */
package app.tasks2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.ProbeScope;
import app.review.ReviewLambdaDispatcher;

import app.threads.NamedThreadFactory;
import app.connect.ConnectorFunction;

public final class VpnController {
    public String tag = "";
    public ProbeScope probeScope;

    public final bb.l_2 connector;

    public final bb.p_2 monitor;
    public final Object lock = new Object();


    public static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(1));

    public final void stopEngine() {
        ProbeScope engine;
        synchronized (this.lock) {
            engine = this.probeScope;
            this.probeScope = null;
        }
        // cancelAll runs after the lock is released, so it never runs while the lock is held. A
        // second stopEngine call finds null and does nothing.
        if (engine != null) {
            engine.cancelAll();
        }
    }

    public VpnController() {
        ConnectorFunction _connector = new ConnectorFunction(3);
        ReviewLambdaDispatcher _monitor = new ReviewLambdaDispatcher(1);
        this.connector = _connector;
        this.monitor = _monitor;
    }
}
