/*
 * Value key of ping outcome, dimension map and ping trigger; equals and hashCode cover all three
 * fields, so it can serve as a HashMap key.
 */
package app.config;

import java.util.Map;

public final class NodePingKey {
    public final boolean success;

    /**
     * Compared with Map.equals, so maps with the same entries match regardless of implementation;
     * the map must not change while the key sits in a hash table, or its hash shifts.
     */
    public final Map<String, String> dimensions;

    public final String pingTrigger;

    /**
     * dimensions and pingTrigger must be non-null, since equals and hashCode call methods on them.
     */
    public NodePingKey(boolean success, Map<String, String> dimensions, String pingTrigger) {
        this.success = success;
        this.dimensions = dimensions;
        this.pingTrigger = pingTrigger;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodePingKey)) return false;
        NodePingKey that = (NodePingKey) o;
        if (!(success == that.success)) return false;
        if (!dimensions.equals(that.dimensions)) return false;
        if (!pingTrigger.equals(that.pingTrigger)) return false;
        return true;
    }

    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + Boolean.hashCode(success);
        hash = 31 * hash + dimensions.hashCode();
        hash = 31 * hash + pingTrigger.hashCode();
        return hash;
    }

    @Override public String toString() {
        return "Key("
                + "success=" + success
                + ", dimensions=" + dimensions
                + ", pingTrigger=" + pingTrigger
                + ")";
    }
}
