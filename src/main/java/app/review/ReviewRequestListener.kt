/*
 * Continues a review after requestReviewFlow finishes. It stops if the shared shown flag is set.
 * It then requires a successful fetch and a still-current attempted session, logs
 * review_request_launch, launches the flow on the helper's activity and attaches a
 * ReviewFlowListener for the outcome. Each failing step reports one reason through
 * handleReviewResult and stops there.
 */
package app.review

import app.config.ReviewPromptPolicy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlin.jvm.internal.Ref

class ReviewRequestListener(
    private val shownFlag: Ref.BooleanRef,
    private val reviewManager: ReviewManager,
    private val reviewHelper: ReviewPrompt,
    private val sentFlag: Ref.BooleanRef,
    private val sessionId: String,
    private val source: String,
    private val config: ReviewPromptPolicy,
    private val timestamp: Long,
    private val attemptedSession: String,
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        val manager = reviewManager
        val shown = shownFlag
        // A set flag makes the completion a no-op: nothing is logged or reported.
        if (shown.element) {
            return
        }
        val fetchSuccess = task.isSuccessful
        val helper = reviewHelper
        val sent = sentFlag
        val id = sessionId
        val src = source
        val cfg = config
        val ts = timestamp
        if (!fetchSuccess) {
            ReviewPrompt.handleReviewResult(shown, helper, false, sent, id, src, cfg, ts, "prepare_failed")
            return
        }
        // The fetch runs asynchronously, so the session is checked again here because it may have
        // changed while the fetch ran.
        if (!ReviewPrompt.isSessionCurrent(helper, attemptedSession)) {
            ReviewPrompt.handleReviewResult(shown, helper, false, sent, id, src, cfg, ts, "state_changed")
            return
        }
        try {
            // An exception while logging stops the launch as launch_failed.
            ReviewPrompt.logEvent(id, src, cfg, helper, ts, "review_request_launch")
        } catch (err: Exception) {
            ReviewPrompt.handleReviewResult(shown, helper, false, sent, id, src, cfg, ts, "launch_failed")
            return
        }
        val flow: Task<Void> = try {
            // A failed cast of the result to ReviewInfo is caught here as "launch_failed".
            manager.launchReviewFlow(helper.activity, task.result as ReviewInfo)
        } catch (err: Exception) {
            ReviewPrompt.handleReviewResult(shown, helper, false, sent, id, src, cfg, ts, "launch_failed")
            return
        }
        // Attaching the listener is guarded as well. Once attached, ReviewFlowListener reports
        // flow_completed or launch_failed when the flow ends.
        try {
            val flowCallback = ReviewFlowListener(shown, helper, sent, id, src, cfg, ts)
            flow.addOnCompleteListener(flowCallback)
        } catch (err: Exception) {
            ReviewPrompt.handleReviewResult(shown, helper, false, sent, id, src, cfg, ts, "launch_failed")
        }
    }
}
