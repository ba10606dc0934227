package app.config

data class NodeProbeSuccess(
    val nodeId: String,
    val pingMs: Long,
    val checkType: String,
    val serverStatus: String = "",
    val executionSnapshot: ExecutionSnapshot? = null,
) : ProbeTarget() {
    /**
     * Maps the ProbeTarget members onto this probe: endpoint is nodeId, label is checkType,
     * handler is executionSnapshot.
     */
    override val endpoint: String
        get() = nodeId

    override val label: String
        get() = checkType

    override val handler: ExecutionSnapshot?
        get() = executionSnapshot

    /**
     * Prints Success rather than the class name.
     */
    override fun toString(): String =
        "Success(nodeId=$nodeId, pingMs=$pingMs, checkType=$checkType, serverStatus=$serverStatus, " +
            "executionSnapshot=$executionSnapshot)"
}
