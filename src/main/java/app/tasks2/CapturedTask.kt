package app.tasks2

import app.config.ConfigApiRepository
import app.config.ProbeFailure2
import app.config.ProbeSuccess
import app.config.RemoteConfigManager
import app.config.VerificationError
import app.proxy.AppliedPolicyCounts
import app.proxy.ResolvedAppProxyPolicy
import app.usage.UsageSnapshot
import app.usage.UsageTracker
import android.content.Context
import android.util.Log
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import org.json.JSONObject

class CapturedTask(
    val kind: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : () -> Any? {
    /**
     * The repository argument is not stored. This builds kind 21, which reconciles usage from
     * context, json and usage.
     */
    constructor(repository: ConfigApiRepository, context: Context, json: JSONObject, usage: UsageSnapshot) : this(21, context, json, usage)

    /**
     * Each kind expects its own argument types in firstArg, secondArg and thirdArg, and the casts
     * throw ClassCastException if they do not match. Every branch returns Unit except kinds 0 to
     * 8, which return whatever the called function returns.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> ZeroPingVpnService.reportAppProxyPolicyApplied(
                firstArg as ResolvedAppProxyPolicy,
                secondArg as AppliedPolicyCounts,
                thirdArg as AppProxyPolicy
            )
            1 -> ZeroPingVpnService.commitAttemptResult(
                firstArg as ConnectionHolder,
                secondArg as ZeroPingVpnService,
                thirdArg as () -> Any?
            )
            21 -> {
                val context = firstArg as Context
                val json = secondArg as JSONObject
                val snapshot = thirdArg as UsageSnapshot
                // A reconciliation failure is logged without detail and is not propagated.
                runCatching {
                    UsageTracker.applyRemote(context, json, snapshot)
                }.onFailure {
                    Log.w("ConfigApiRepository", "Usage reconciliation unavailable")
                }
                Unit
            }
            22 -> {
                val repository = firstArg as ConfigApiRepository
                val success = secondArg as ProbeSuccess
                val context = thirdArg as Context
                // The in-memory config is replaced before persisting. If saving fails, the stored
                // copy is cleared while the cached one stays.
                repository.cachedConfig = success.config
                runCatching { RemoteConfigManager.saveActiveConfig(context, success.config) }
                    .onFailure { error ->
                        Log.w("ConfigApiRepository", "Failed to persist encrypted remote config: ${error.message}")
                        RemoteConfigManager.clearActiveConfig(context)
                    }
                // A successful probe always clears the region block, even when persisting failed.
                RemoteConfigManager.setRegionBlocked(context, false)
                Unit
            }
            else -> {
                val context = firstArg as Context
                val repository = secondArg as ConfigApiRepository
                val failure = thirdArg as ProbeFailure2

                // Every probe failure marks the region blocked, whatever the reason.
                RemoteConfigManager.setRegionBlocked(context, true)

                when (failure.reason) {
                    // Only these verification reasons discard the cached and stored config. Other
                    // reasons keep them.
                    VerificationError.SignatureInvalid,
                    VerificationError.Revoked,
                    VerificationError.IntegrityFailed,
                    VerificationError.SigningCertInvalid,
                    VerificationError.RegionBlocked,
                    VerificationError.UnsupportedMarket,
                    VerificationError.LimitedUnknownMarket,
                    VerificationError.DecryptionFailed -> {
                        // For example, Revoked yields "remote_Revoked".
                        val reasonCode = "remote_${failure.reason.name}"

                        repository.cachedConfig = null

                        RemoteConfigManager.clearActiveConfig(context)

                        Log.i(
                            "ConfigApiRepository",
                            "Invalidated remote config reason=$reasonCode"
                        )
                    }

                    else -> Unit
                }

                Unit
            }
        }
    }
}
