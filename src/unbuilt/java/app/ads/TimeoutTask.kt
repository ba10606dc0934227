package app.ads

import com.google.android.gms.internal.ads.nf
import com.google.android.gms.internal.ads.v0_2
import kotlin.jvm.internal.Ref

internal class TimeoutTask(
    private val countRef: Ref.IntRef,
    private val resultRef: Ref.ObjectRef<AdSource?>,
    private val flagRef: Ref.BooleanRef,
    private val onComplete: (Any?, Any?) -> Unit,
    private val owner: PremiumCoroutine,
    private val adObject: v0_2,
    private val timeoutGuard: nf,
    private val onResult: (LoadResult) -> Unit
) : Runnable {
    /**
     * Always builds a "timeout" failure carrying whichever source was recorded so far.
     */
    override fun run() {
        var noSourcePicked = false
        // A source is only picked when countRef is positive and one was recorded; a null pick
        // marks the failure as a failed request.
        if (countRef.element > 0) {
            val src = resultRef.element
            if (src != null) {
                val picked = PremiumCoroutine.selectSource(
                    onComplete,
                    owner,
                    adObject,
                    src,
                    true
                )
                if (picked == null) {
                    noSourcePicked = true
                }
            }
        }
        val result = LoadFailure("timeout", resultRef.element, flagRef.element || noSourcePicked)
        // selectSource has already run even when this check then suppresses the report.
        if (timeoutGuard.c) return
        timeoutGuard.c()
        onResult(result)
    }
}
