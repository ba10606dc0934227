package app.review

import com.google.android.gms.tasks.Task
import core.ReviewConfig
import tasks.CompletionListener

class ReviewFlowListener(
    private val shownFlag: kotlin.jvm.internal.s_2,
    private val reviewHelper: ReviewHelper,
    private val sentFlag: kotlin.jvm.internal.s_2,
    private val sessionId: String,
    private val source: String,
    private val config: ReviewConfig,
    private val timestamp: Long,
) : CompletionListener {
    /**
     * Every completion ends the flow: success as "flow_completed", anything else as
     * "launch_failed".
     */
    override fun onComplete(task: Task<*>) {
        val reason = if (task.j()) "flow_completed" else "launch_failed"
        ReviewHelper.finishFlow(
            shownFlag,
            reviewHelper,
            false,
            sentFlag,
            sessionId,
            source,
            config,
            timestamp,
            reason
        )
    }
}
