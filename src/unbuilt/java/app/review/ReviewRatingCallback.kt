package app.review

import android.content.SharedPreferences
import core.ReviewConfig
import inappreview.ReviewClient
import tasks.PendingTask
import text.StringChecks

class ReviewRatingCallback(
    private val dismissedFlag: kotlin.jvm.internal.s_2,
    private val ratedFlag: kotlin.jvm.internal.s_2,
    private val reviewHelper: ReviewHelper,
    private val sessionId: String,
    private val sentFlag: kotlin.jvm.internal.s_2,
    private val source: String,
    private val config: String,
    private val reviewConfig: ReviewConfig,
    private val timestamp: Long,
) : (Any?) -> Any {
    override fun invoke(selectedStars: Any?): Any {
        val dismissed = dismissedFlag
        val rated = ratedFlag
        val helper = reviewHelper
        val id = sessionId
        val sent = sentFlag
        val src = source
        val cfg = config
        val conf = reviewConfig
        val ts = timestamp
        val starCount = selectedStars as Int?
        if (!dismissed.c && !rated.c) {
            dismissed.c = true
            // A null star count means the prompt was cancelled.
            if (starCount == null) {
                ReviewHelper.logEvent(src, cfg, conf, helper, ts, "review_prompt_cancel")
            } else if (starCount in 1..5) {
                val eventData = java.util.Collections.singletonMap("selected_stars", starCount.toString())
                ReviewHelper.logEventWithParams(false, src, cfg, conf, helper, ts, "review_rating_confirm", eventData)
            }
            // Only 4 or 5 stars go on to request a review.
            if (starCount != null && starCount in 4..5) {
                if (!ReviewHelper.isSessionCurrent(helper, id)) {
                    ReviewHelper.finishFlow(
                        rated,
                        helper,
                        false,
                        sent,
                        src,
                        cfg,
                        conf,
                        ts,
                        "state_changed"
                    )
                } else {
                    val counter = helper.stateStore
                    val now = (helper.clock.invoke() as Number).toLong()
                    // The session check and the write run under the store's lock so they cannot
                    // interleave with another writer. A blank id, another current session, a clock
                    // at or below zero, or a failed commit all yield false.
                    val saved = synchronized(counter) {
                        if (!StringChecks.isBlank(id) && counter.currentSession() == id && now > 0) {
                            (counter.preferences as SharedPreferences)
                                .edit()
                                .putLong("last_attempt_at", now)
                                .putString("attempted_session", id)
                                .commit()
                        } else {
                            false
                        }
                    }
                    if (!saved) {
                        ReviewHelper.finishFlow(
                            rated,
                            helper,
                            false,
                            sent,
                            src,
                            cfg,
                            conf,
                            ts,
                            "state_changed"
                        )
                    } else {
                        // sentFlag is set before the request so the attempt is recorded even if
                        // preparing it throws.
                        sent.c = true
                        ReviewHelper.logEvent(src, cfg, conf, helper, ts, "review_request_attempt")
                        var request: PendingTask? = null
                        var manager: ReviewClient?
                        try {
                            val invoke = helper.reviewManagerFactory.invoke()
                            manager = invoke as ReviewClient
                            request = manager.requestFlow()
                            val callback = ReviewRequestListener(
                                rated,
                                manager,
                                helper,
                                sent,
                                src,
                                cfg,
                                conf,
                                ts,
                                id
                            )
                            // On success the flow ends later in the listener, not here.
                            request.addListener(callback)
                        } catch (err: Exception) {
                            // Any exception from the factory, the cast, requestFlow or addListener
                            // ends the flow as "prepare_failed".
                            ReviewHelper.finishFlow(
                                rated,
                                helper,
                                false,
                                sent,
                                src,
                                cfg,
                                conf,
                                ts,
                                "prepare_failed"
                            )
                        }
                    }
                }
            } else {
                // Null ends as "rating_cancelled"; 1–3 or out-of-range stars end as
                // "rating_skipped".
                ReviewHelper.finishFlow(
                    rated,
                    helper,
                    false,
                    sent,
                    src,
                    cfg,
                    conf,
                    ts,
                    if (starCount == null) "rating_cancelled" else "rating_skipped"
                )
            }
        }
        return Unit
    }
}
