/*
 * Decides whether to show an in-app rating prompt and reports what the user did. start reads the
 * policy, the flow id, the session and the last attempt time. It refuses while a flow is pending,
 * for a session already attempted, inside the cooldown, or when a provider or shouldPrompt says
 * no. Otherwise it sets flowState.pending and hands eventSink two callbacks that share BooleanRef
 * flags. handleReviewResult runs once per flow, because the completed flag guards it. It clears
 * pending and then either logs analytics events or, in debug mode, forwards the result to
 * debugResultSink.
 */
package app.review

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import com.zero.ping.vpn.ui.MainActivity
import app.config.ReviewPromptPolicy
import kotlin.jvm.internal.Ref
import app.ui.ReviewAdFunction
import app.ui.ReviewRatingFunction
import webview.ConfigRefreshSession

/**
 * 应用内评分提示的门控与结果上报。
 *
 * 门控：
 *   - 功能开关返回 true，且策略已启用
 *   - 当前 flow id 与传入的 flowId 一致
 *   - 激活天数 >= startActiveDays，已用流量（负值按 0 计）>= minSessionRxMib MiB
 * 非调试模式下结果写入分析事件；调试模式下结果交给 debugResultSink。
 */
class ReviewPrompt(
    activity: MainActivity,
    val reviewEnabledFlagProvider: ReviewAdFunction,
    val debugResultSink: ReviewAdFunction,
    val eventSink: ReviewRatingFunction,
) {

    /**
     * Held as an Activity so that isFinishing and isDestroyed can be checked before results are
     * forwarded.
     */
    val activity: Activity = activity
    val remoteConfigStore = ConfigRefreshSession(activity)
    /**
     * Each supplier runs again on every read, and callers cast its result to ReviewPromptPolicy,
     * Number or Boolean. A supplier that returns another type fails with ClassCastException.
     */
    val remoteConfigRulesProvider: () -> Any? = ValueSupplier(activity, 0)
    val usedRxProvider: () -> Any? = ValueSupplier(activity, 1)
    val currentFlowIdProvider: () -> Any? = ValueSupplier(activity, 2)
    val reviewSettingsProvider: () -> Any? = ValueSupplier(activity, 3)
    /**
     * This is the companion's shared defaults instance, so the pending flag is shared by every
     * ReviewPrompt in the process.
     */
    val flowState: StateFlags = defaults
    val currentTimeProvider: () -> Any? = CurrentTimeFunction
    val analyticsLogger: (String, Map<String, String>) -> Any? = ReviewLambdaDispatcher(0)
    /**
     * Used as a clock for duration_ms: start captures it once, and logEvent subtracts that capture
     * from a fresh read.
     */
    val sessionStartProvider: () -> Any? = ElapsedRealtimeFunction

    /**
     * Starts the flow for trigger when the gate allows it, at most once per session and not again
     * within the policy's cooldown, and only with the Play Store present: the rating dialog
     * (eventSink), then for 4 or 5 stars the Play review flow. Returns whether it started.
     */
    fun start(trigger: String): Boolean {
        val policy = remoteConfigRulesProvider.invoke() as ReviewPromptPolicy
        val flowId = remoteConfigStore.currentFlowId()
        val session = remoteConfigStore.currentSession()
        // A default of 0 means no recorded attempt, so the cooldown check passes once the current
        // time exceeds the cooldown span.
        val lastAttempt = remoteConfigStore.preferences.getLong("last_attempt_at", 0L)
        // Example with cooldownDays 3: the span is 259,200,000 ms. An attempt two days ago leaves
        // 172,800,000 ms, which is less, so start returns false. The third provider must return
        // exactly true.
        if (flowState.pending || remoteConfigStore.preferences.getString("attempted_session", null) == session ||
            (currentTimeProvider.invoke() as Long) - lastAttempt < policy.cooldownDays * 86_400_000L ||
            currentFlowIdProvider.invoke() != true || !shouldPrompt(this, flowId)
        ) return false
        // Pending is set before eventSink is invoked, so a nested or repeated start returns false
        // until handleReviewResult clears it.
        flowState.pending = true
        // The action and the callback share the same dismissed and completed refs, so a result
        // reported through either one is seen by the other.
        val shown = Ref.BooleanRef()
        val dismissed = Ref.BooleanRef()
        val completed = Ref.BooleanRef()
        val start = (sessionStartProvider.invoke() as Number).toLong()
        eventSink.invoke(
            ReviewPromptShowAction(shown, dismissed, completed, flowId, trigger, policy, this, start),
            ReviewRatingCallback(dismissed, completed, this, session, Ref.BooleanRef(), flowId, trigger, policy, start),
        )
        // True means only that the rating flow was handed to eventSink, not that the user rated.
        return true
    }

    companion object {
        @JvmField
        val defaults: StateFlags = StateFlags()

        /**
         * Debug calls log nothing. In the payload, extra is added after the base attributes, so a
         * key in extra replaces the base value with the same name.
         */
        @JvmStatic
        fun logEvent(
            debug: Boolean, flowId: String, trigger: String, policy: ReviewPromptPolicy,
            prompt: ReviewPrompt, start: Long, eventName: String, extra: Map<String, String>,
        ) {
            if (debug) {
                return
            }
            // Example: a start of 5000 and a current reading of 7500 give "2500". A reading below
            // start is clamped to "0".
            val duration = (prompt.sessionStartProvider.invoke() as Number).toLong() - start
            val payloadAttributes = mapOf(
                "review_flow_id" to flowId,
                "trigger" to trigger,
                "policy_version" to policy.policyVersion.toString(),
                "app_version" to "1.0.59",
                "app_version_code" to "59",
                "duration_ms" to (if (duration < 0L) 0L else duration).toString(),
            ) + extra
            // An analytics failure is caught and logged with only the event name, so reporting
            // never throws to the caller.
            runCatching { prompt.analyticsLogger.invoke(eventName, payloadAttributes) }
                .onFailure { Log.w("ReviewPrompt", "analytics_failed event=$eventName") }
        }

        /** The activity still shows and sessionId is still the current session. */
        @JvmStatic
        fun isSessionCurrent(prompt: ReviewPrompt, sessionId: String): Boolean =
            !prompt.activity.isFinishing && !prompt.activity.isDestroyed &&
                prompt.remoteConfigStore.currentSession() == sessionId

        /**
         * All checks must hold: the flag provider (called with false) returns true, the policy is
         * enabled, the stored flow id still equals flowId, and active_days (default 0) reaches
         * startActiveDays.
         */
        @JvmStatic
        fun shouldPrompt(prompt: ReviewPrompt, flowId: String): Boolean {
            val rules = prompt.remoteConfigRulesProvider.invoke() as ReviewPromptPolicy
            val configStore = prompt.remoteConfigStore
            if ((prompt.reviewEnabledFlagProvider.invoke(false) as Boolean) && rules.enabled
                && configStore.currentFlowId() == flowId
                && (configStore.preferences as SharedPreferences).getInt("active_days", 0) >= rules.startActiveDays
            ) {
                val usedRx = (prompt.usedRxProvider.invoke() as Number).toLong()
                // Example: minSessionRxMib 50 needs 52,428,800 bytes. Negative usage counts as 0,
                // so a minimum of 0 always passes.
                if ((if (usedRx < 0L) 0L else usedRx) >= rules.minSessionRxMib * 1024L * 1024L) {
                    return true
                }
            }
            return false
        }

        /**
         * The completed ref makes repeat calls no-ops, so only the first result clears pending and
         * is reported.
         */
        @JvmStatic
        fun handleReviewResult(
            completed: Ref.BooleanRef, prompt: ReviewPrompt, debug: Boolean, requested: Ref.BooleanRef,
            flowId: String, trigger: String, policy: ReviewPromptPolicy, start: Long, result: String,
        ) {
            if (completed.element) {
                return
            }
            completed.element = true
            val stateHolder = prompt.flowState
            val activityRef = prompt.activity
            stateHolder.pending = false
            if (!debug) {
                val attributes = mapOf("status_code" to result)
                // review_request_result is logged only when requested is set, while
                // review_prompt_result is logged for every non-debug result.
                if (requested.element) {
                    logEvent(debug, flowId, trigger, policy, prompt, start, "review_request_result", attributes)
                }
                logEvent(debug, flowId, trigger, policy, prompt, start, "review_prompt_result", attributes)
                return
            }
            Log.i("ReviewPrompt", "debug_result=$result")
            // A debug result reaches debugResultSink only while the activity is neither finishing
            // nor destroyed.
            if (!activityRef.isFinishing && !activityRef.isDestroyed) {
                prompt.debugResultSink.invoke(result)
            }
        }

        /**
         * Convenience overload that always logs in non-debug mode with no extra attributes.
         */
        @JvmStatic
        fun logEvent(
            flowId: String, trigger: String, policy: ReviewPromptPolicy,
            prompt: ReviewPrompt, start: Long, eventName: String,
        ) {
            logEvent(false, flowId, trigger, policy, prompt, start, eventName, emptyMap())
        }
    }
}
