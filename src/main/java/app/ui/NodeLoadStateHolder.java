/*
 * Holds the current NodeLoadState in an AtomicReference that starts at WaitingForRemoteConfig, so
 * threads can read, set or compare-and-set it atomically.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicReference;

public final class NodeLoadStateHolder {

    public final AtomicReference<NodeLoadState> state;

    public NodeLoadStateHolder() {
        this.state = new AtomicReference<>(NodeLoadState.WaitingForRemoteConfig);
    }
}
