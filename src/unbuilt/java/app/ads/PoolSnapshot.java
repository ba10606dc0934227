/*
 * Pairs an nf value with a node map. Both references are fixed at construction, but the map's
 * contents can still change.
 */
package app.ads;

import com.google.android.gms.internal.ads.nf;

import java.util.LinkedHashMap;

public final class PoolSnapshot {
    public final nf config;
    public final LinkedHashMap nodesById;

    public PoolSnapshot(nf config, LinkedHashMap nodesById) {
        this.config = config;
        this.nodesById = nodesById;
    }
}
