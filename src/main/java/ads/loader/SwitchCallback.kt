/*
 * Dispatches a one-argument callback by kind, using two captured values. Kind 25 reports an ad
 * load result to an AdSourceScheduler. Kind 26 records a version code after a cache reset attempt
 * and then runs a follow-up action. Kind 27 looks up a remote policy value.
 */
package ads.loader

import ads.AdSourceScheduler
import ads2.AdResult
import ads2.AdSuccess
import ads2.LoadFailure
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.config.RemotePolicyProvider
import app.ads.AdLoadState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.regex.Pattern

class SwitchCallback(
    private val first: Any?,
    private val kind: Int,
    private val second: Any?,
) : (Any?) -> Any? {


    /**
     * Any kind other than 25, 26 or 27 throws IllegalArgumentException, and captured values of the
     * wrong type throw ClassCastException.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        25 -> {
            val adCacheLoader = first as AdSourceScheduler
            val adLoadState = second as AdLoadState
            val loadResult = arg as AdResult
            when (loadResult) {
                is AdSuccess -> {
                    // A successful load passes the ad along with the reason "loaded".
                    adCacheLoader.completeLoad(adLoadState, loadResult.ad, "loaded")
                    Unit
                }
                is LoadFailure -> {
                    val failureReason = loadResult.errorCode
                    // The error code is kept only if it is at most 64 characters long and made
                    // only of letters, digits, underscore, dot and hyphen. For example,
                    // "net_timeout" is kept, while "bad code!", an empty string or a 65-character
                    // code all become "sdk_error".
                    val failureReason2 = if (failureReason.length <= 64) {
                        val compile = Pattern.compile("[a-zA-Z0-9_.-]+")
                        failureReason.takeIf { compile.matcher(it).matches() }
                    } else {
                        null
                    }
                    adCacheLoader.completeLoad(adLoadState, null, failureReason2 ?: "sdk_error")
                    Unit
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        26 -> {
            val sharedPreferences = first as SharedPreferences
            val mainActivityAction = second as () -> Any?
            val flag = arg as Boolean
            if (flag) {
                // The handled version code 58 is stored only when the reset succeeded.
                sharedPreferences.edit().putLong("last_version_code", 58L).apply()
                Log.i("AppVersionConfigCache", "Reset Firebase Remote Config cache for app version upgrade")
            } else {
                // last_version_code stays unwritten so the reset is retried on the next launch.
                Log.w("AppVersionConfigCache", "Will retry Firebase Remote Config cache reset on next launch")
            }
            // The follow-up action runs whether or not the reset succeeded.
            mainActivityAction.invoke()
            Unit
        }
        27 -> {
            val context = first as Context
            val remoteConfigSnapshot = second as FirebaseRemoteConfig?
            val str = arg as String
            // The snapshot may be null; the key to look up arrives as the callback argument.
            RemotePolicyProvider.getValueWithDefault(context, remoteConfigSnapshot, str)
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
