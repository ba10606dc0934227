package app.ads

import android.os.SystemClock

/**
 * The two public constructors differ only in argument order. (owner, placement) gives variant 0
 * and (placement, owner) gives variant 1.
 */
internal class AdTaskRunnable private constructor(
    private val variant: Int,
    private val text: String,
    private val owner: InterstitialAdManager,
) : () -> Unit {
    constructor(owner: InterstitialAdManager, placement: String) : this(0, placement, owner)

    constructor(placement: String, owner: InterstitialAdManager) : this(1, placement, owner)

    override fun invoke() {
        when (variant) {
            0 -> {
                // Only short, plain identifiers are reported as the reason; anything else becomes "sdk_error".
                owner.cancelSession(text.takeIf { it.length <= 64 && Regex("[a-zA-Z0-9_.-]+").matches(it) } ?: "sdk_error")
                owner.cancelScheduled()
            }

            else -> {
                // A blank placement does nothing.
                if (text.isNotBlank()) {
                    // Retry time and the closed flag reset only when the placement changes.
                    if (owner.currentPlacement != text) {
                        owner.lastRetryTime = SystemClock.elapsedRealtime()
                        owner.sessionClosed = false
                    }
                    owner.currentPlacement = text
                    val frequencyController = owner.frequencyController
                    frequencyController.lastUpdateTime = 0L
                    frequencyController.update(null) { }
                    owner.startPendingLoad()
                }
            }
        }
    }
}
