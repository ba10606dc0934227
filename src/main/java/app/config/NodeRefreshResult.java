package app.config;

/**
 * Result of a node refresh: ConfigPingSuccess, SkipReasonResult or ProbeFailure.
 */
public abstract class NodeRefreshResult {
}
