/*
 * An abstract probe endpoint exposing a handler, an endpoint and a label. claimed starts false and
 * can be flipped atomically across threads.
 */
package app.config;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProbeTarget {
    public final AtomicBoolean claimed = new AtomicBoolean(false);

    public abstract NodeConfigHolder getHandler();

    public abstract String getEndpoint();

    public abstract String getLabel();
}
