/*
 * Holds a named entry with its origin and timestamp, plus an active flag, a ttl and a last-update
 * time; every field is fixed at construction except processed.
 */
package app.session;

public final class ConfigEntry {
    public final boolean active;
    public final long lastUpdated;
    public final String name;
    public final String origin;
    /**
     * The only mutable field; both constructors start it as false.
     */
    public boolean processed;
    public final long timestamp;
    public final long ttl;

    /**
     * Fills active with false and both ttl and lastUpdated with 0.
     */
    public ConfigEntry(final String name, final String origin, final long timestamp) {
        this(name, origin, timestamp, false, 0L, 0L);
    }

    public ConfigEntry(final String name, final String origin, final long timestamp, final boolean active, final long ttl, final long lastUpdated) {
        this.name = name;
        this.origin = origin;
        this.timestamp = timestamp;
        this.processed = false;
        this.active = active;
        this.ttl = ttl;
        this.lastUpdated = lastUpdated;
    }
}
