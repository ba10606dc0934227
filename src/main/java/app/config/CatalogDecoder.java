/*
 * Contract for turning a node profile and a probe scope into a probe target.
 */
package app.config;

public interface CatalogDecoder {

    ProbeTarget decode(NodeProfile node, ProbeScope scope);
}
