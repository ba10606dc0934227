package app.ads

import ads.InterstitialController
import android.os.SystemClock

/**
 * The two public constructors differ only in argument order. (owner, placement) gives variant 0
 * and (placement, owner) gives variant 1.
 */
class AdTaskRunnable private constructor(
    private val variant: Int,
    private val text: String,
    private val owner: InterstitialController,
) : () -> Unit {
    constructor(owner: InterstitialController, placement: String) : this(0, placement, owner)

    constructor(placement: String, owner: InterstitialController) : this(1, placement, owner)

    override fun invoke() {
        when (variant) {
            0 -> {
                // Only short, plain identifiers are reported as the reason; anything else becomes "sdk_error".
                owner.cancelCandidate(text.takeIf { it.length <= 64 && Regex("[a-zA-Z0-9_.-]+").matches(it) } ?: "sdk_error")
                owner.cancelPreload()
            }

            else -> {
                // A blank placement does nothing.
                if (text.isNotBlank()) {
                    // Retry time and the closed flag reset only when the placement changes.
                    if (owner.lastPlacement != text) {
                        owner.retryDelayMs = SystemClock.elapsedRealtime()
                        owner.dismissedRecently = false
                    }
                    owner.lastPlacement = text
                    // A connection ends the connect-failure block and marks the first connect
                    // done, which the frequency state keeps.
                    val frequencyController = owner.frequencyTracker
                    frequencyController.lastConnectFailTime = 0L
                    frequencyController.updateState(null) { state -> (state as ads.SourceStats).firstConnect = true }
                    owner.tryStartLoad()
                }
            }
        }
    }
}
