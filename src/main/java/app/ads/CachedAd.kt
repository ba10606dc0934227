/*
 * Holds an interstitial ad with its load time and load identity.
 */
package app.ads

import ads2.InterstitialAdApi

data class CachedAd(
    val ad: InterstitialAdApi,
    val loadedElapsed: Long,
    val load: AdLoadIdentity,
)
