package app.billing

import android.content.Context
import android.util.Log
import app.analytics.AnalyticsTracker
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.android.billingclient.api.BillingResult as PlayBillingResult

/**
 * The Play Billing connection behind the Premium screen. It publishes the plans' product
 * details, the purchase state, whether a subscription is owned (which it writes through to
 * [EntitlementManager]) and whether the owned purchases have been queried.
 */
class BillingManager(context: Context, private val plans: Products) :
    BillingClientStateListener, PurchasesUpdatedListener {
    var client: BillingClient? = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()
    private val responseHandler = BillingResponseHandler(this)

    val productDetails = MutableStateFlow<Map<String, ProductDetails>>(emptyMap())
    val products: StateFlow<Map<String, ProductDetails>> = productDetails.asStateFlow()
    val purchaseResult = MutableStateFlow<BillingResult>(PurchaseCanceled)
    val purchaseState: StateFlow<BillingResult> = purchaseResult.asStateFlow()
    val premium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = premium.asStateFlow()
    val purchasesQueried = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = purchasesQueried.asStateFlow()

    init {
        EntitlementManager.init(context)
        client?.startConnection(this)
    }

    override fun onBillingSetupFinished(result: PlayBillingResult) {
        // A response code of 0 counts as success. Any other code is only logged.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            refresh(restore = false)
            return
        }
        Log.w("BillingManager", "Billing setup failed: ${result.responseCode}")
    }

    override fun onBillingServiceDisconnected() {
        Log.w("BillingManager", "Billing service disconnected")
    }

    /**
     * Queries the plans' product details and the owned subscriptions. A restore (the Premium
     * screen's "Restore purchases") reports what it found as restore_result.
     */
    fun refresh(restore: Boolean = true) {
        val client = client ?: return
        val productList = listOfNotNull(plans.monthly, plans.yearly).map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        client.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
            responseHandler,
        )
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        ) { result, purchases ->
            responseHandler.onQueryPurchasesResponse(result, purchases)
            if (restore) logResult("restore_result", result, purchases)
        }
    }

    fun acknowledge(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        client?.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.w("BillingManager", "Acknowledge failed: ${result.responseCode}")
            }
        }
    }

    override fun onPurchasesUpdated(result: PlayBillingResult, purchases: List<Purchase>?) {
        purchaseResult.value = when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val purchased = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                for (purchase in purchased) {
                    if (!purchase.isAcknowledged) acknowledge(purchase)
                    grantPremium(purchase)
                }
                if (purchased.isEmpty()) PurchasePending else PurchaseSuccess
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> BillingError("User canceled", result.responseCode)
            else -> BillingError(result.debugMessage, result.responseCode)
        }
        logResult("purchase_result", result, purchases)
    }

    /** A subscribe or restore result for analytics: its outcome, Play's response code and the product. */
    private fun logResult(event: String, result: PlayBillingResult, purchases: List<Purchase>?) {
        val purchased = purchases.orEmpty().firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        AnalyticsTracker.INSTANCE.logEvent(event, listOfNotNull(
            "success" to (result.responseCode == BillingClient.BillingResponseCode.OK).toString(),
            "purchase_state" to if (purchased != null) "purchased" else if (purchases.isNullOrEmpty()) "none" else "pending",
            "error_code" to result.responseCode.toString(),
            "premium_active" to EntitlementManager.isPremium().toString(),
            purchased?.products?.firstOrNull()?.let { "product_id" to it },
        ).toMap())
    }

    fun close() {
        client?.endConnection()
        client = null
    }

    companion object {
        /** Stores the purchase as the premium entitlement and tells its listeners. */
        fun grantPremium(purchase: Purchase) {
            val prefs = EntitlementManager.prefs
            if (prefs == null) {
                Log.w("EntitlementManager", "EntitlementManager not initialized, cannot grant premium")
                return
            }
            EntitlementManager.cachedPremium = null
            try {
                prefs.edit().putBoolean("is_premium", true).putString("purchase_token", purchase.purchaseToken)
                    .putString("product_id", purchase.products.firstOrNull()).apply()
                EntitlementManager.cachedPremium = true
            } finally {
                EntitlementManager.onPremiumStateChanged()
            }
        }
    }
}
