/*
 * Runs work on the Android main looper: runOnMainThread calls the action directly when already on
 * that looper and otherwise posts it. runDelayed posts it later and returns the runnable so
 * removeCallbacks can cancel it.
 */
package ads2

import android.os.Handler
import android.os.Looper
import app.tasks2.TaskRunner2

object MainThread {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnMainThread(action: () -> Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke()
            return
        }
        mainHandler.post(TaskRunner2(8, action))
    }

    @JvmStatic
    fun runDelayed(delayMillis: Long, action: () -> Any?) : TaskRunner2 =
        TaskRunner2(7, action).also { handler ->
            mainHandler.postDelayed(handler, delayMillis)
        }

    @JvmStatic
    fun removeCallbacks(runnable: Runnable?) {
        // A null runnable, as when no timeout is pending, is ignored.
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable)
        }
    }
}
