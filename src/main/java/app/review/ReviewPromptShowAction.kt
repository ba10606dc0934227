/*
 * Logs review_prompt_show at most once for a set of shared flags. The event fires only while none
 * of the shown, dismissed and rated flags is set. Shown is raised before logging, so a repeat
 * call, or a call after the rating callback has set dismissed, logs nothing.
 */
package app.review

import app.config.ReviewPromptPolicy
import kotlin.jvm.internal.Ref

class ReviewPromptShowAction(
    private val shownFlag: Ref.BooleanRef,
    private val dismissedFlag: Ref.BooleanRef,
    private val ratedFlag: Ref.BooleanRef,
    private val sessionId: String,
    private val source: String,
    private val reviewConfig: ReviewPromptPolicy,
    private val reviewHelper: ReviewPrompt,
    private val timestamp: Long,
) : () -> Any {
    override fun invoke(): Any {
        if (!shownFlag.element && !dismissedFlag.element && !ratedFlag.element) {
            shownFlag.element = true
            ReviewPrompt.logEvent(
                sessionId,
                source,
                reviewConfig,
                reviewHelper,
                timestamp,
                "review_prompt_show"
            )
        }
        return Unit
    }
}
