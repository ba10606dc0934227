package app.dispatch3

import com.zero.ping.vpn.ui.PremiumActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Feeds one of the billing manager's flows into [activity], chosen by [kind];
 * kind 3 instead closes the activity after a short pause.
 */
class PremiumBillingCoroutine(
    private val activity: PremiumActivity,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Kinds 0–2 and any value above 3 collect a StateFlow, which never completes, so the job
        // runs until its scope is cancelled. The else branch passes collector index 3, not its own
        // kind.
        when (kind) {
            0 -> activity.billingManager.isPremium.collect(PremiumStateCollector(activity, 0))
            1 -> activity.billingManager.ready.collect(PremiumStateCollector(activity, 1))
            2 -> activity.billingManager.products.collect(PremiumStateCollector(activity, 2))
            3 -> {
                // The delay is cancellable, so cancelling the scope within 1.5 s skips finish().
                delay(1500L)
                activity.finish()
            }
            else -> activity.billingManager.purchaseState.collect(PremiumStateCollector(activity, 3))
        }
    }
}
