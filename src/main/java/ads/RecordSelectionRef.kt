/*
 * Forwards each selection to the scheduler's logSourceSelected with the stored trace, as a plain
 * function value.
 */
package ads

import app.ads.AdLoadIdentity

class RecordSelectionRef(
    val scheduler: AdSourceScheduler,
    val trace: AdTrace,
) : (AdSourceConfig, String, AdLoadIdentity) -> Unit {
    override fun invoke(
        source: AdSourceConfig,
        cacheState: String,
        identity: AdLoadIdentity,
    ) {
        scheduler.logSourceSelected(trace, source, cacheState, identity)
    }
}
