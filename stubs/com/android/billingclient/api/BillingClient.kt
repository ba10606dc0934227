// Stand-in for Google Play Billing (com.android.billingclient.api), which Maven Central does not
// serve: only the members the app calls. There is no Play Store here, so the client sells
// nothing: product details come from the JSON file named by the system property
// "play.billing.products" (no file = no products), the account owns no purchases, and every
// purchase flow answers BILLING_UNAVAILABLE. Answers arrive on the main thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import java.io.File

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * The params are ignored and build does not depend on this call, unlike Play Billing,
         * whose build throws IllegalArgumentException when pending purchases were not enabled.
         */
        fun enablePendingPurchases(params: PendingPurchasesParams) = this

        fun build() = BillingClient(requireNotNull(listener) { "A purchases-updated listener is required." })
    }

    private val main = Handler(Looper.getMainLooper())

    @Volatile
    var isReady = false
        private set

    /**
     * Setup always reports OK here and onBillingServiceDisconnected is never called, unlike Play
     * Billing, whose result depends on reaching the Play Store service.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        isReady = false
    }

    private fun answer(block: (BillingResult) -> Unit) {
        main.post {
            block(if (isReady) BillingResult(BillingResponseCode.OK) else BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"))
        }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) = answer { result ->
        val known = if (result.responseCode == BillingResponseCode.OK) loadProductDetails() else emptyMap()
        val (found, missing) = params.productList.partition { known[it.productId]?.productType == it.productType }
        listener.onProductDetailsResponse(
            result,
            QueryProductDetailsResult(found.map { known.getValue(it.productId) }, missing.map { UnfetchedProduct(it.productId, it.productType) }),
        )
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) = answer { result ->
        val owned = if (result.responseCode == BillingResponseCode.OK) OwnedPurchases.LIST.toList() else emptyList()
        listener.onQueryPurchasesResponse(result, owned)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = answer { result ->
        if (result.responseCode != BillingResponseCode.OK) return@answer listener.onAcknowledgePurchaseResponse(result)
        val index = OwnedPurchases.LIST.indexOfFirst { it.purchaseToken == params.purchaseToken }
        if (index < 0) return@answer listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Purchase not owned"))
        val purchase = OwnedPurchases.LIST[index]
        OwnedPurchases.LIST[index] = Purchase(purchase.json.put("acknowledged", true).toString(), purchase.signature)
        listener.onAcknowledgePurchaseResponse(result)
    }

    /** No payment can be taken here, so the purchase sheet always reports billing unavailable. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = if (isReady) {
            BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play billing is not available")
        } else {
            BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")
        }
        main.post { listener.onPurchasesUpdated(result, null) }
        return result
    }

    private fun loadProductDetails(): Map<String, ProductDetails> {
        val file = System.getProperty("play.billing.products")?.let(::File)?.takeIf { it.isFile } ?: return emptyMap()
        val items = JSONArray(file.readText())
        return List(items.length()) { ProductDetails(items.getJSONObject(it)) }.associateBy { it.productId }
    }

    companion object {
        /**
         * The context is ignored in this stub, while Play Billing uses it to bind to the Play
         * Store service.
         */
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
