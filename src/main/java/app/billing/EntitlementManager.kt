package app.billing

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.dispatch2.CleanupRunnable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The premium entitlement, kept in the "zeroping_premium" prefs (is_premium, purchase_token,
 * product_id). Readers call [isPremium] and add a listener to [listeners], which hear every change
 * on the main thread.
 */
object EntitlementManager {
    @JvmField
    val listeners = CopyOnWriteArraySet<() -> Unit>()

    /** Null until [init] has run. */
    @JvmField
    var prefs: SharedPreferences? = null

    /** Null while unread or while a change is being written. */
    @Volatile
    var cachedPremium: Boolean? = null

    @JvmStatic
    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences("zeroping_premium", Context.MODE_PRIVATE)
        }
    }

    /** False until [init] has run. */
    @JvmStatic
    fun isPremium(): Boolean {
        cachedPremium?.let { return it }
        val stored = prefs?.getBoolean("is_premium", false) ?: return false
        cachedPremium = stored
        return stored
    }

    fun onPremiumStateChanged() {
        Handler(Looper.getMainLooper()).post(CleanupRunnable(3))
    }
}
