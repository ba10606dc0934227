/*
 * Carries a successful node probe and exposes it as a ProbeTarget, with nodeId as the endpoint,
 * checkType as the label and the execution snapshot as the handler.
 */
package app.config

data class NodeProbeSuccess(
    @JvmField val nodeId: String,
    @JvmField val pingMs: Long,
    @JvmField val checkType: String,
    @JvmField val serverStatus: String = "",
    @JvmField val executionSnapshot: NodeConfigHolder? = null,
) : ProbeTarget() {
    override fun getEndpoint(): String = nodeId

    override fun getLabel(): String = checkType

    override fun getHandler(): NodeConfigHolder? = executionSnapshot

    /**
     * Prints with a "Success" prefix instead of the class name.
     */
    override fun toString(): String =
        "Success(nodeId=$nodeId, pingMs=$pingMs, checkType=$checkType, serverStatus=$serverStatus, " +
            "executionSnapshot=$executionSnapshot)"
}
