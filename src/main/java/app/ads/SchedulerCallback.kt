/*
 * Bundles four callbacks in one class, where kind picks the branch and decides how target, arg0,
 * arg1 and arg2 are read. Kind 0 applies a config result and restarts loading. Kinds 1 and 2
 * update a SourceStats record after a show or a failure. Any other kind resolves a pending
 * delivery wait. The secondary constructors fix kind 0 and kind 2; the other kinds come only from
 * the primary constructor.
 */
package app.ads

import ads.AdFailureCap
import ads.AdShowGate
import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.DisplayCounters
import ads.InterstitialController
import ads.Resolution
import ads.SourceStats
import kotlin.jvm.internal.Ref

class SchedulerCallback(
    private val target: Any?,
    private val arg0: Long,
    private val arg1: Any?,
    private val arg2: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    constructor(
        startTime: Long,
        owner: InterstitialController,
        version: String,
        fetchId: String,
    ) : this(owner, startTime, version, fetchId, 0)

    constructor(
        source: AdSourceConfig,
        frequencyTracker: AdShowGate,
        timestamp: Long,
        failureCap: AdFailureCap,
    ) : this(source, timestamp, frequencyTracker, failureCap, 2)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val owner = target as InterstitialController
                val startTime = arg0
                val version = arg1 as String
                val fetchId = arg2 as String
                val response = p1 as Resolution
                val config = response.config
                // Ignore results of an outdated config request.
                if (startTime != owner.startTime) return Unit
                // The config is stored and the loading flag cleared before the pending callbacks
                // and tryStartLoad run, so they see the new config.
                owner.currentConfigState = config
                owner.configLoading = false
                owner.reportEvent(
                    "ad_config_result",
                    "",
                    facets = mapOf(
                        "ad_config_source" to response.source,
                        "ad_result" to response.result,
                        "ad_config_enabled" to config.hasEnabledAction().toString(),
                        "ad_error_code" to response.error,
                        "ad_config_input_source" to version,
                        "config_fetch_id" to fetchId,
                        "ad_stage" to "configuration",
                    ),
                    config = config,
                )
                // The list is copied and cleared first, so callbacks queued during this pass wait
                // for the next flush; runCatching keeps one failing callback from stopping the
                // rest and tryStartLoad.
                owner.pendingCallbacks.toList().also { owner.pendingCallbacks.clear() }
                    .forEach { callback -> runCatching { callback() } }
                owner.tryStartLoad()
                return Unit
            }

            1 -> {
                val controller = target as AdShowGate
                val timestamp = arg0
                val source = (arg1 as AdSourceConfig).slot
                val action = arg2 as AdActionConfig
                val state = p1 as SourceStats
                // Whole days since the epoch by integer division: timestamp 172_800_000 gives day
                // 2, and dayCount restarts only when this exceeds the stored day.
                val day = timestamp / 86_400_000L
                val resetDaily = day > state.day
                if (resetDaily) {
                    state.day = day
                    state.dayCount = 0
                }
                // Capped at 10, so a show at dayCount 10 leaves it at 10.
                state.dayCount = (state.dayCount + 1).coerceAtMost(10)
                state.lastShown = timestamp
                state.providerTypeShown["${source.sdkName}:${source.statisticsType}"] = timestamp
                val placementKey = source.statisticsType.toString()
                // Saturates at Long.MAX_VALUE instead of wrapping to negative.
                state.typeShowCounts[placementKey] =
                    state.typeShowCounts.getOrDefault(placementKey, 0L).let { current ->
                        if (current == Long.MAX_VALUE) current else current + 1L
                    }
                AdShowGate.appendTimestamp(state.typeShows, placementKey, timestamp)
                // Only disconnect_success is renamed to a hyphenated key; other action names are
                // used as they are.
                val scenarioKey = when (action.action) {
                    "disconnect_success" -> "disconnect-success"
                    else -> action.action
                }
                AdShowGate.appendTimestamp(state.actionShows, scenarioKey, timestamp)
                // lastPublic moves only for actions with a positive public interval.
                if (action.publicIntervalSeconds > 0) state.lastPublic = timestamp
                // A show clears the placement's recorded failures and any cooldown.
                state.apply {
                    failures.remove(placementKey)
                    cooldowns.remove(placementKey)
                }
                return Unit
            }

            2 -> {
                val source = target as AdSourceConfig
                val timestamp = arg0
                val frequencyTracker = arg1 as AdShowGate
                val failureCap = arg2 as AdFailureCap
                val state = p1 as SourceStats
                val placementKey = source.slot.statisticsType.toString()
                // The new failure is appended before counting, so it counts toward the cap.
                AdShowGate.appendTimestamp(state.failures, placementKey, timestamp)
                // With windowSeconds 60 and timestamp 100_000, a failure at 50_000 counts, one at
                // 30_000 does not, and times after timestamp are excluded.
                val failures = state.failures[placementKey].orEmpty().count { time ->
                    time <= timestamp && timestamp - time < failureCap.windowSeconds * 1000
                }
                // Too many recent failures put the placement into cooldown.
                if (failures >= failureCap.count) {
                    // Stores the end time, not a length: cooldownSeconds 30 at timestamp 100_000
                    // gives 130_000.
                    state.cooldowns[placementKey] =
                        failureCap.cooldownSeconds * 1000 + timestamp
                }
                return Unit
            }

            else -> {
                val state = target as DisplayCounters
                val delivered = p1 as Boolean
                val requestId = arg0
                val timeout = arg1 as Ref.ObjectRef<Runnable?>
                val scheduler = arg2 as AdSourceScheduler
                // A result for a request id other than lastTime, or when nothing is pending, is
                // dropped so it cannot resolve a newer wait.
                if (!state.pending || state.lastTime != requestId) return Unit
                // Removing the timeout keeps it from firing after the wait is resolved.
                timeout.element?.let { scheduler.mainHandler.removeCallbacks(it) }
                state.pending = false
                state.active = delivered
                // Copied and cleared before the calls, and each waiting callback gets the same
                // delivered flag.
                state.counts.values.toList().also { state.counts.clear() }
                    .forEach { callback ->
                        (callback as (Boolean) -> Any?)(delivered)
                    }
                return Unit
            }
        }
    }
}
