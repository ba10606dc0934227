package app.ads

import ads.adapters.InterstitialAdapter

internal data class LoadSuccess(
    val source: AdSource,
    val ad: InterstitialAdapter,
    val load: AdLoadIdentity?
) : LoadResult {
    /**
     * Prints as Success(...), with the ad adapter's own toString inline.
     */
    override fun toString(): String = "Success(source=$source, ad=$ad, load=$load)"
}
