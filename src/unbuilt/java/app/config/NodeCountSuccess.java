/*
 * A ProbeOutcome for success carrying a node count. Equality and hash depend only on that count,
 * and the string form is "Success(nodeCount=...)".
 */
package app.config;

public final class NodeCountSuccess extends ProbeOutcome {
    public final int nodeCount;
    public NodeCountSuccess(int nodeCount) { this.nodeCount = nodeCount; }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof NodeCountSuccess && nodeCount == ((NodeCountSuccess) obj).nodeCount;
    }

    /**
     * Integer.hashCode gives the count itself.
     */
    public int hashCode() { return Integer.hashCode(nodeCount); }

    public String toString() { return "Success(nodeCount=" + nodeCount + ")"; }
}
