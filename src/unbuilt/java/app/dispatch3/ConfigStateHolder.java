/*
 * Holds the load phase in an AtomicReference starting at WaitingForRemoteConfig, so threads can
 * read and swap it.
 */
package app.dispatch3;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfigStateHolder
{
    public final AtomicReference<LoadState> state =
            new AtomicReference<LoadState>(LoadState.WaitingForRemoteConfig);

}
