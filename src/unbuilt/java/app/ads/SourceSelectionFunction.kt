package app.ads

import com.google.android.gms.internal.ads.v0_2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Wraps select so every non-null reason is logged under "source_selection". kind only picks which
 * signature string is reported.
 */
internal class SourceSelectionFunction(
    private val select: (AdSourceConfig, Boolean) -> String?,
    private val scheduler: AdSourceScheduler,
    private val trace: v0_2,
    kind: Int,
) : FunctionReferenceImpl(
        2,
        Intrinsics.Kotlin::class.java,
        "reason",
        if (kind == 1) {
            "select\$reason\$3(Lkotlin/jvm/functions/Function2;Lcom/zero/ads/AdSourceScheduler;Lcom/zero/ads/AdTrace;Lcom/zero/ads/AdSourceConfig;Z)Ljava/lang/String;"
        } else {
            "retainPreload\$reason(Lkotlin/jvm/functions/Function2;Lcom/zero/ads/AdSourceScheduler;Lcom/zero/ads/AdTrace;Lcom/zero/ads/AdSourceConfig;Z)Ljava/lang/String;"
        },
        0,
    ),
    (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val entry = p1 as AdSourceConfig
        val reason = select(entry, p2 as Boolean)
        // A non-null reason means the source was skipped.
        if (reason != null) {
            scheduler.logSkip(trace, entry, reason, "source_selection")
        }
        // The reason is returned unchanged, so callers still get null for an accepted source.
        return reason
    }
}
