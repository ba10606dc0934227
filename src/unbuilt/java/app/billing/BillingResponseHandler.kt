package app.billing

import android.util.Log
import billing.BillingResponse
import billing.ProductDetailsListener
import billing.ProductDetailsQueryResult
import billing.PurchasesListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.ads.e20
import flow.StateCell

class BillingResponseHandler(@JvmField val callbacks: e20) :
    ProductDetailsListener, PurchasesListener {
    override fun onProductDetailsResponse(
        billingResult: BillingResponse,
        result: ProductDetailsQueryResult
    ) {
        val found = result.productDetails
        val notFound = result.unfetchedProducts
        val responseCode = billingResult.responseCode
        // Products are published only on OK; unfetched ones are only counted in the log.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // associateBy keeps the last entry when two details share a productId.
            val products = found.associateBy { it.productId }
            (callbacks.c as StateCell).update(null, products)
            if (notFound.isNotEmpty()) {
                Log.w("BillingManager", "Unfetched products: ${notFound.size}")
            }
        } else {
            Log.w("BillingManager", "Query product details failed: $responseCode")
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResponse, purchases: List<Purchase>) {
        val api = callbacks
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Purchases whose raw purchaseState is 4 are left out
            val purchasedList = purchases.filter { it.c.optInt("purchaseState", 1) != 4 }
            (api.g as StateCell).update(null, purchasedList.isNotEmpty())
            // With no remaining purchases the stored premium entitlement is cleared; skipped with
            // a warning if prefs is not initialized.
            if (purchasedList.isEmpty()) {
                val prefs = EntitlementManager.prefs
                if (prefs == null) {
                    Log.w("EntitlementManager", "EntitlementManager not initialized, cannot clear premium")
                } else {
                    // cachedPremium is null during the write, then false; onPremiumStateChanged
                    // runs in finally even if the edit throws.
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
                // A missing acknowledged field counts as acknowledged, so a is called only when it
                // is explicitly false.
                if (!purchase.c.optBoolean("acknowledged", true)) api.a(purchase)
                e20.f(purchase)
            }
            (api.i as StateCell).update(null, true)
        } else {
            (api.i as StateCell).update(null, true)
            // i is set true on this path too, so it completes on failure as well as success.
            Log.w("BillingManager", "Query purchases failed: ${billingResult.responseCode}")
        }
    }
}
