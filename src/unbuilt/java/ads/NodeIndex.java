package ads;

import com.google.android.gms.internal.ads.qf;

import java.util.LinkedHashMap;

/**
 * Pairs a store with an index map; it holds no logic.
 */
public final class NodeIndex {

    public final qf store;

    public final LinkedHashMap index;

    public NodeIndex(qf store, LinkedHashMap index) {
        this.store = store;
        this.index = index;
    }
}
