/*
 * Pairs a list of ping event batches with a count of nodes left out as unreportable, compared by
 * value.
 */
package app.config;

import java.util.ArrayList;

public final class NodePingEventBatches {
    /**
     * Raw ArrayList stored as passed; equality uses List.equals, so batches match only with equal
     * elements in the same order.
     */
    public final ArrayList batches;

    /**
     * Kept apart from batches; equals and hashCode include it too.
     */
    public final int unreportableNodeCount;

    public NodePingEventBatches(ArrayList batches, int unreportableNodeCount) {
        this.batches = batches;
        this.unreportableNodeCount = unreportableNodeCount;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodePingEventBatches)) return false;
        NodePingEventBatches that = (NodePingEventBatches) o;
        if (!batches.equals(that.batches)) return false;
        if (!(unreportableNodeCount == that.unreportableNodeCount)) return false;
        return true;
    }

    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + batches.hashCode();
        hash = 31 * hash + unreportableNodeCount;
        return hash;
    }

    @Override public String toString() {
        return "NodePingEventBatches("
                + "batches=" + batches
                + ", unreportableNodeCount=" + unreportableNodeCount
                + ")";
    }
}
