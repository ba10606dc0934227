package app.config

data class ProbeSuccess<C : NodeConfigHolder<C>>(
    val config: C,
    val source: CacheSource,
    val httpStatusCode: Int? = null,
) : ProbeOutcome<C>() {
    /**
     * Prints Success rather than the data class name ProbeSuccess.
     */
    override fun toString(): String =
        "Success(config=$config, source=$source, httpStatusCode=$httpStatusCode)"
}
