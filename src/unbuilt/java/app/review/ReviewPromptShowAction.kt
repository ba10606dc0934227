package app.review

import core.ReviewConfig

class ReviewPromptShowAction(
    private val shownFlag: kotlin.jvm.internal.s_2,
    private val dismissedFlag: kotlin.jvm.internal.s_2,
    private val ratedFlag: kotlin.jvm.internal.s_2,
    private val sessionId: String,
    private val source: String,
    private val reviewConfig: ReviewConfig,
    private val reviewHelper: ReviewHelper,
    private val timestamp: Long,
) : () -> Any {
    override fun invoke(): Any {
        // Logs the show event at most once, and never after the prompt was dismissed or rated. The
        // flag is set before logging so a re-entrant call is ignored.
        if (!shownFlag.c && !dismissedFlag.c && !ratedFlag.c) {
            shownFlag.c = true
            ReviewHelper.logEvent(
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
