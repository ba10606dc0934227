/*
 * Wraps one NodeProfile, exposed as both config and node, and builds a NodeTelemetryContext once
 * at construction from its configVersion, nodeConfigSource and inventoryRevision.
 */
package app.config;

public final class NodeConfigHolder {
    public final NodeProfile config;
    public final NodeProfile node;
    public final NodeTelemetryContext telemetryContext;

    public NodeConfigHolder(NodeProfile config) {
        this.config = config;
        this.node = config;
        this.telemetryContext = new NodeTelemetryContext(
                config.configVersion,
                config.nodeConfigSource,
                config.inventoryRevision
        );
    }

    public NodeProfile getConfig() {
        return config;
    }
}
