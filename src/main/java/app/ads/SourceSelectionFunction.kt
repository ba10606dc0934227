package app.ads

import ads.AdSourceConfig
import ads.AdSourceScheduler
import ads.AdTrace

/**
 * Wraps select so every non-null reason is logged under "source_selection". kind only told which
 * scheduler function it stood for (1 select, else retainPreload).
 */
class SourceSelectionFunction(
    private val select: (AdSourceConfig, Boolean) -> String?,
    private val scheduler: AdSourceScheduler,
    private val trace: AdTrace,
    kind: Int,
) : (AdSourceConfig, Boolean) -> String? {
    override fun invoke(
        entry: AdSourceConfig,
        manual: Boolean,
    ): String? {
        val reason = select(entry, manual)
        // A non-null reason means the source was skipped.
        if (reason != null) {
            scheduler.logSourceSkipped(trace, entry, reason, "source_selection")
        }
        // The reason is returned unchanged, so callers still get null for an accepted source.
        return reason
    }
}
