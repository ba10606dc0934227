package app.config

data class PingFailure(
    val nodeId: String,
    val durationMs: Long,
    val pingMs: Long = 0L,
    val checkType: String,
    val errorType: String,
    val errorMessage: String = "",
    override val executionSnapshot: NodeConfigHolder? = null,
) : ProbeTarget() {
    /**
     * endpoint and label are derived from nodeId and checkType instead of being stored separately.
     */
    override val endpoint: String get() = nodeId
    override val label: String get() = checkType

    /**
     * This prints every field, including the snapshot, under the short name Failure.
     */
    override fun toString(): String =
        "Failure(nodeId=$nodeId, durationMs=$durationMs, pingMs=$pingMs, checkType=$checkType, " +
            "errorType=$errorType, errorMessage=$errorMessage, executionSnapshot=$executionSnapshot)"
}
