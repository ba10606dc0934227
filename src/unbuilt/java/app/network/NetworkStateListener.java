/*
 * Fans a state change out to every RequestDispatcher held in DispatcherRegistry, setting each
 * one's suspended flag to the new value.
 */
package app.network;

import java.util.Collection;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle.StateChangeListener;

public final class NetworkStateListener implements StateChangeListener {
    public static final AtomicReference pendingListeners = new AtomicReference();

    // Forwards the state change to every registered dispatcher.
    @Override
    public final void onStateChanged(boolean z) {
        Random random = DispatcherRegistry.random;
        // The DispatcherRegistry class lock is held for the whole loop, so code locking on that
        // class cannot change the instances while they are walked.
        synchronized (DispatcherRegistry.class) {
            for (RequestDispatcher dispatcher : (Collection<RequestDispatcher>) DispatcherRegistry.instances.values()) {
                dispatcher.setSuspended(z);
            }
        }
    }
}
