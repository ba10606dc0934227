package app.config;

/**
 * Result of reading the persisted active config: DecryptSuccess, DecryptFailure or NoPersistedConfig.
 */
public abstract class PersistedConfigResult {
}
