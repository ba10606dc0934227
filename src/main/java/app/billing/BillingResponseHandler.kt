/*
 * Receives Play Billing product-detail and purchase query results and writes them into the
 * BillingManager it was given. Product details are stored as a map keyed by product id. Purchase
 * results set the premium flag and clear the stored entitlement when nothing is purchased. They
 * then acknowledge and grant each purchased item before marking purchases as queried.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsResult

class BillingResponseHandler(@JvmField val callbacks: BillingManager) :
    ProductDetailsResponseListener, PurchasesResponseListener {
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        result: QueryProductDetailsResult
    ) {
        val found = result.productDetailsList
        val notFound = result.unfetchedProductList
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // associateBy keeps the last entry for a repeated productId, so two details with id
            // "a" leave a single entry, the later one.
            val products = found.associateBy { it.productId }
            // The whole map is replaced, so products absent from this response drop out of it.
            callbacks.productDetails.value = products
            if (notFound.isNotEmpty()) {
                Log.w("BillingManager", "Unfetched products: ${notFound.size}")
            }
        } else {
            // On failure the previous productDetails value is kept unchanged.
            Log.w("BillingManager", "Query product details failed: $responseCode")
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        val api = callbacks
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Pending purchases are left out
            val purchasedList = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            // A list holding only a PENDING purchase gives false here.
            api.premium.value = purchasedList.isNotEmpty()
            if (purchasedList.isEmpty()) {
                val prefs = EntitlementManager.prefs
                // Without prefs, the premium flag is already false, but the stored keys and
                // cachedPremium stay as they were.
                if (prefs == null) {
                    Log.w("EntitlementManager", "EntitlementManager not initialized, cannot clear premium")
                } else {
                    // If the edit chain throws, cachedPremium stays null rather than keeping an
                    // old value, and the finally block still sends the change notice.
                    EntitlementManager.cachedPremium = null
                    try {
                        prefs.edit().putBoolean("is_premium", false).remove("expiry_time").remove("purchase_token")
                            .remove("product_id").apply()
                        EntitlementManager.cachedPremium = false
                    } finally {
                        EntitlementManager.onPremiumStateChanged()
                    }
                }
            }
            for (purchase in purchasedList) {
                // Only unacknowledged purchases are acknowledged, but grantPremium runs for every
                // purchased one.
                if (!purchase.isAcknowledged) api.acknowledge(purchase)
                BillingManager.grantPremium(purchase)
            }
            // This is set after the grants, so anyone watching purchasesQueried sees premium
            // already updated.
            api.purchasesQueried.value = true
        } else {
            api.purchasesQueried.value = true
            // purchasesQueried is set true on this path too, so it completes on failure as well as success.
            Log.w("BillingManager", "Query purchases failed: ${billingResult.responseCode}")
        }
    }
}
