/*
 * Receives the end of a launched review flow and passes its shared flags, helper and session
 * details to ReviewPrompt.handleReviewResult. The reason depends only on the task: flow_completed
 * when it succeeded and launch_failed when it failed, so both outcomes end in that one call.
 */
package app.review

import app.config.ReviewPromptPolicy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.jvm.internal.Ref

class ReviewFlowListener(
    private val shownFlag: Ref.BooleanRef,
    private val reviewHelper: ReviewPrompt,
    private val sentFlag: Ref.BooleanRef,
    private val sessionId: String,
    private val source: String,
    private val config: ReviewPromptPolicy,
    private val timestamp: Long,
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        val reason = if (task.isSuccessful) "flow_completed" else "launch_failed"
        ReviewPrompt.handleReviewResult(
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
