package app.ads

import ads.adapters.InterstitialAdapter

/**
 * A loaded ad kept with its load time and load identity.
 */
internal data class CachedAd(
    val ad: InterstitialAdapter,
    val loadedElapsed: Long,
    val load: AdLoadIdentity,
)
