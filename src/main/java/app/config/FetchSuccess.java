/*
 * Successful fetch result holding the ActiveConfig, whether it came from Network or Cache, and an
 * inventory revision, with value equality over all three.
 */
package app.config;

public final class FetchSuccess extends FetchResult {
    public final ActiveConfig config;
    public final ConfigSource source;
    public final long inventoryRevision;

    public FetchSuccess(ActiveConfig config, ConfigSource source, long inventoryRevision) {
        this.config = config;
        this.source = source;
        this.inventoryRevision = inventoryRevision;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FetchSuccess)) return false;
        FetchSuccess that = (FetchSuccess) o;
        // source is an enum, so == compares the constant; config must be non-null because its
        // equals is called.
        return config.equals(that.config)
                && source == that.source
                && inventoryRevision == that.inventoryRevision;
    }

    /**
     * Combines config, source and revision as 31 * result + next, over the same fields equals
     * uses.
     */
    @Override public int hashCode() {
        int result = config.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + Long.hashCode(inventoryRevision);
        return result;
    }

    @Override public String toString() {
        return "Success(config=" + config + ", source=" + source + ", inventoryRevision=" + inventoryRevision + ")";
    }
}
