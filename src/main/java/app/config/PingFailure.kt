/*
 * Records one failed check against a node and presents it as a ProbeTarget whose endpoint is the
 * node id, label the check type and handler the optional execution snapshot; pingMs defaults to 0
 * and errorMessage to an empty string.
 */
package app.config

data class PingFailure(
    @JvmField val nodeId: String,
    @JvmField val durationMs: Long,
    @JvmField val pingMs: Long = 0L,
    @JvmField val checkType: String,
    @JvmField val errorType: String,
    @JvmField val errorMessage: String = "",
    @JvmField val executionSnapshot: NodeConfigHolder? = null,
) : ProbeTarget() {
    override fun getEndpoint(): String = nodeId
    override fun getLabel(): String = checkType
    override fun getHandler(): NodeConfigHolder? = executionSnapshot

    /**
     * The printed prefix is Failure rather than the class name, and every field, including the
     * snapshot, appears in it.
     */
    override fun toString(): String =
        "Failure(nodeId=$nodeId, durationMs=$durationMs, pingMs=$pingMs, checkType=$checkType, " +
            "errorType=$errorType, errorMessage=$errorMessage, executionSnapshot=$executionSnapshot)"
}
