/*
 * Adapts an untyped three-argument call to scheduler.logSourceSelected with the trace given at
 * construction. The arguments are cast to AdSourceConfig, String and AdLoadIdentity in that order.
 */
package app.ads

import com.google.android.gms.internal.ads.v0_2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

internal class SelectionRecorder(
    private val scheduler: AdSourceScheduler,
    private val trace: v0_2,
) : FunctionReferenceImpl(
        3,
        Intrinsics.Kotlin::class.java,
        "recordSelection",
        "select\$recordSelection(Lcom/zero/ads/AdSourceScheduler;Lcom/zero/ads/AdTrace;Lcom/zero/ads/AdSourceConfig;Ljava/lang/String;Lcom/zero/ads/AdLoadIdentity;)V",
        0,
    ),
    (Any?, Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        // A null or wrongly typed argument makes a cast throw before anything is logged.
        scheduler.logSourceSelected(
            trace = trace,
            source = p1 as AdSourceConfig,
            skipReason = p2 as String,
            load = p3 as AdLoadIdentity,
        )
        return Unit
    }
}
