/*
 * The success outcome of a load: the source, the loaded interstitial and its optional load
 * identity.
 */
package app.ads

import ads.AdSourceConfig
import ads2.InterstitialAdApi

data class LoadSuccess(
    @JvmField val source: AdSourceConfig,
    @JvmField val ad: InterstitialAdApi,
    @JvmField val load: AdLoadIdentity?
) : LoadResult {
    override fun toString(): String = "Success(source=$source, ad=$ad, load=$load)"
}
