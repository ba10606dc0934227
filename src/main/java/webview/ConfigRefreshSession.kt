package webview

import android.content.Context
import android.content.SharedPreferences
import app.tasks2.SessionIds
import java.time.LocalDate
import java.util.UUID

/**
 * The in-app review state (ReviewPrompt): the days the app was opened, the last review attempt and
 * the session it was made in. A session is the app's process; a flow is this screen's prompt.
 */
class ConfigRefreshSession(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("zeroping_review", Context.MODE_PRIVATE)
    private val flowId = UUID.randomUUID().toString()

    init {
        // Each calendar day the app is opened on counts once.
        val today = LocalDate.now().toEpochDay()
        if (preferences.getLong("last_active_day", -1L) != today) {
            preferences.edit().putLong("last_active_day", today)
                .putInt("active_days", preferences.getInt("active_days", 0) + 1).apply()
        }
    }

    fun currentSession(): String = SessionIds.sessionId

    fun currentFlowId(): String = flowId
}
