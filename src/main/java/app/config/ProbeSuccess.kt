/*
 * Holds a successful outcome: the resulting config, its source and an optional HTTP status.
 */
package app.config

data class ProbeSuccess(
    @JvmField val config: ActiveConfig,
    @JvmField val source: CacheSource,
    @JvmField val httpStatusCode: Int? = null,
) : ProbeOutcome() {
    /**
     * Printed as "Success(...)" instead of the class name.
     */
    override fun toString(): String =
        "Success(config=$config, source=$source, httpStatusCode=$httpStatusCode)"
}
