/*
 * Handles the star rating chosen in the review prompt, once for each set of shared flags. It logs
 * either a cancel or a confirmed rating. For 4 or 5 stars it records the attempt in the helper's
 * store under a lock, then requests a store review flow, and the completion of that request
 * continues in ReviewRequestListener. Past the flag check, each path that stops early reports its
 * reason through ReviewPrompt.handleReviewResult: state_changed, prepare_failed, rating_cancelled
 * or rating_skipped.
 */
package app.review

import android.content.SharedPreferences
import app.config.ReviewPromptPolicy
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlin.jvm.internal.Ref

class ReviewRatingCallback(
    private val dismissedFlag: Ref.BooleanRef,
    private val ratedFlag: Ref.BooleanRef,
    private val reviewHelper: ReviewPrompt,
    private val sessionId: String,
    private val sentFlag: Ref.BooleanRef,
    private val source: String,
    private val config: String,
    private val reviewConfig: ReviewPromptPolicy,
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
        // A non-Int argument fails this cast with ClassCastException before any flag changes.
        val starCount = selectedStars as Int?
        if (!dismissed.element && !rated.element) {
            // Dismissed is set before any logging or request, which makes the callback one-shot: a
            // second invocation, such as a repeated star tap, finds the flag set and only returns
            // Unit.
            dismissed.element = true
            if (starCount == null) {
                ReviewPrompt.logEvent(src, cfg, conf, helper, ts, "review_prompt_cancel")
            } else if (starCount in 1..5) {
                // The star count is logged as a string, so 4 becomes "4". A value outside 1..5,
                // such as 0 or 6, logs no rating event but still reaches rating_skipped below.
                val eventData = java.util.Collections.singletonMap("selected_stars", starCount.toString())
                ReviewPrompt.logEvent(false, src, cfg, conf, helper, ts, "review_rating_confirm", eventData)
            }
            // Only 4 or 5 stars lead to a store review request. Null, 1 to 3 and out-of-range
            // values end at the else branch.
            if (starCount != null && starCount in 4..5) {
                // If id is no longer the current session, the attempt ends as state_changed before
                // anything is saved.
                if (!ReviewPrompt.isSessionCurrent(helper, id)) {
                    ReviewPrompt.handleReviewResult(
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
                    val counter = helper.remoteConfigStore
                    val now = (helper.currentTimeProvider.invoke() as Number).toLong()
                    // The session check and the write hold one lock on the store, so they cannot
                    // interleave with other code synchronized on the same object.
                    val saved = synchronized(counter) {
                        // Saving needs a non-blank id that still equals the store's current
                        // session and a positive clock reading. commit() writes synchronously and
                        // returns whether it succeeded, so a failed disk write also counts as not
                        // saved.
                        if (!id.isBlank() && counter.currentSession() == id && now > 0) {
                            (counter.preferences as SharedPreferences)
                                .edit()
                                .putLong("last_attempt_at", now)
                                .putString("attempted_session", id)
                                .commit()
                        } else {
                            false
                        }
                    }
                    // The attempt is recorded before the request is made, and a failed write stops
                    // the request as state_changed.
                    if (!saved) {
                        ReviewPrompt.handleReviewResult(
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
                        // Sent is raised before requestReviewFlow and is then passed to every
                        // later result report on this path.
                        sent.element = true
                        ReviewPrompt.logEvent(src, cfg, conf, helper, ts, "review_request_attempt")
                        var request: Task<ReviewInfo>? = null
                        var manager: ReviewManager?
                        try {
                            // The provider's value must be a ReviewManager. A failed cast is
                            // reported as prepare_failed, as is any exception from
                            // requestReviewFlow or from adding the listener.
                            val invoke = helper.reviewSettingsProvider.invoke()
                            manager = invoke as ReviewManager
                            request = manager.requestReviewFlow()
                            // The listener gets the rated flag as its first flag and does nothing
                            // if that flag is already set when the request completes. The id goes
                            // last, as the session the listener re-checks before launching.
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
                            request.addOnCompleteListener(callback)
                        } catch (err: Exception) {
                            ReviewPrompt.handleReviewResult(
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
                // Null reports rating_cancelled. Counts 1 to 3 and out-of-range counts such as 0
                // or 9 report rating_skipped.
                ReviewPrompt.handleReviewResult(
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
