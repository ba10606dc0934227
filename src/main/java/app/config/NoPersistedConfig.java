/*
 * Stateless PersistedConfigResult singleton; callers use INSTANCE, since the constructor is
 * private.
 */
package app.config;

/**
 * No persisted active config is stored.
 */
public final class NoPersistedConfig extends PersistedConfigResult {
    public static final NoPersistedConfig INSTANCE = new NoPersistedConfig();

    private NoPersistedConfig() {
    }

    /**
     * No fields, so the name is fixed.
     */
    @Override public String toString() {
        return "NoPersistedConfig";
    }
}
