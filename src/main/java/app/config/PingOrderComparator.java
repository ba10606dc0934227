/*
 * Compares node profiles in two modes: mode 0 orders by ping from a map of cached states keyed by
 * profile id, and any other mode wraps another PingOrderComparator and falls back to node id on
 * ties.
 */
package app.config;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Map;

public final class PingOrderComparator implements Comparator {

    public final int mode;
    public final Object source;

    /**
     * source must be a Map when mode is 0 and a PingOrderComparator otherwise; the casts in
     * compare fail for anything else.
     */
    public PingOrderComparator(int mode, Object source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public int compare(Object left, Object right) {
        switch (mode) {

            // Delegates to another comparator and breaks ties by node id.
            default:
                int base = ((PingOrderComparator) source).compare(left, right);
                if (base != 0) return base;
                return ComparisonsKt.compareValues(((NodeProfile) left).id, ((NodeProfile) right).id);

            // Orders by cached ping; nodes without a cached state go last.
            case 0:
                Map map = (Map) source;
                NodePoolNodeState leftState = (NodePoolNodeState) map.get(((NodeProfile) left).id);
                // Example: a 40 ms node against one missing from the map compares 40 with
                // Long.MAX_VALUE, so the known node comes first; two missing nodes tie at 0.
                Long leftPing = leftState != null ? Long.valueOf(leftState.pingMs) : Long.valueOf(Long.MAX_VALUE);
                NodePoolNodeState rightState = (NodePoolNodeState) map.get(((NodeProfile) right).id);
                Long rightPing = rightState != null ? Long.valueOf(rightState.pingMs) : Long.valueOf(Long.MAX_VALUE);
                return ComparisonsKt.compareValues(leftPing, rightPing);
        }
    }
}
