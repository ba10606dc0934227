package app.dispatch3

import com.zero.ping.vpn.ui.PremiumActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow

/**
 * Feeds one of the billing manager's flows into [activity], chosen by [kind];
 * kind 3 instead closes the activity after a short pause.
 */
class PremiumBillingCoroutine(
    private val activity: PremiumActivity,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // Kinds 0–2 and any value above 3 collect a SharedFlow, which never completes, so the job
        // runs until its scope is cancelled. The else branch passes collector index 3, not its own
        // kind.
        when (kind) {
            0 -> (activity.billingManager.h as SharedFlow<Any?>).collect(PremiumStateCollector(activity, 0))
            1 -> (activity.billingManager.j as SharedFlow<Any?>).collect(PremiumStateCollector(activity, 1))
            2 -> (activity.billingManager.d as SharedFlow<Any?>).collect(PremiumStateCollector(activity, 2))
            3 -> {
                // The delay is cancellable, so cancelling the scope within 1.5 s skips finish().
                delay(1500L)
                activity.finish()
            }
            else -> (activity.billingManager.f as SharedFlow<Any?>).collect(PremiumStateCollector(activity, 3))
        }
    }
}
