/*
 * Supplies milliseconds since boot, counting time in deep sleep, boxed as Any, at each call.
 */
package app.review

import android.os.SystemClock

object ElapsedRealtimeFunction : () -> Any {
    override fun invoke(): Any = SystemClock.elapsedRealtime()
}
