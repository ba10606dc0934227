package app.config;

/**
 * Removes its key from the probe scope's consumers when closed.
 */
public final class ProbeConsumerLease implements AutoCloseable {
    public final ProbeScope registry;
    public final Object key;

    public ProbeConsumerLease(ProbeScope registry, Object key) {
        this.registry = registry;
        this.key = key;
    }

    /**
     * Takes the scope lock so the removal cannot interleave with other consumer changes guarded by
     * it.
     */
    @Override public void close() {
        synchronized (registry.lock) {
            registry.pending.remove(key);
        }
    }
}
