/*
 * Groups node, endpoint, timeout, optional decoder and availability flag; data-class equality and
 * hashing cover all five fields.
 */
package app.config

internal data class SharedNodeProbeKey(
    val node: NodeProfile,
    val endpoint: String,
    val timeoutMillis: Int,
    val customProbe: CatalogDecoder?,
    val probeAvailable: Boolean,
)
