package app.review

import com.google.android.gms.tasks.Task
import core.ReviewConfig
import inappreview.ReviewClient
import inappreview.ReviewToken
import tasks.CompletionListener
import tasks.PendingTask

class ReviewRequestListener(
    private val shownFlag: kotlin.jvm.internal.s_2,
    private val reviewManager: ReviewClient,
    private val reviewHelper: ReviewHelper,
    private val sentFlag: kotlin.jvm.internal.s_2,
    private val sessionId: String,
    private val source: String,
    private val config: ReviewConfig,
    private val timestamp: Long,
    private val attemptedSession: String,
) : CompletionListener {
    override fun onComplete(task: Task<*>) {
        val manager = reviewManager
        val shown = shownFlag
        // Once shownFlag is set, the result is ignored and finishFlow is not called again.
        if (shown.c) {
            return
        }
        val fetchSuccess = task.j()
        val helper = reviewHelper
        val sent = sentFlag
        val id = sessionId
        val src = source
        val cfg = config
        val ts = timestamp
        if (!fetchSuccess) {
            ReviewHelper.finishFlow(shown, helper, false, sent, id, src, cfg, ts, "prepare_failed")
            return
        }
        // The session is checked again because it may have changed while the request was pending.
        if (!ReviewHelper.isSessionCurrent(helper, attemptedSession)) {
            ReviewHelper.finishFlow(shown, helper, false, sent, id, src, cfg, ts, "state_changed")
            return
        }
        try {
            // The launch event is logged before launching; if logging throws, the flow ends as
            // "launch_failed" without launching.
            ReviewHelper.logEvent(id, src, cfg, helper, ts, "review_request_launch")
        } catch (err: Exception) {
            ReviewHelper.finishFlow(shown, helper, false, sent, id, src, cfg, ts, "launch_failed")
            return
        }
        val flow: PendingTask = try {
            // A failed cast of the result to ReviewToken is caught here as "launch_failed".
            manager.launchFlow(helper.activity, task.h() as ReviewToken)
        } catch (err: Exception) {
            ReviewHelper.finishFlow(shown, helper, false, sent, id, src, cfg, ts, "launch_failed")
            return
        }
        try {
            val flowCallback = ReviewFlowListener(shown, helper, sent, id, src, cfg, ts)
            // From here the flow ends in ReviewFlowListener.
            flow.addListener(flowCallback)
        } catch (err: Exception) {
            ReviewHelper.finishFlow(shown, helper, false, sent, id, src, cfg, ts, "launch_failed")
        }
    }
}
