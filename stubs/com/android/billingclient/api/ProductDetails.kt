// Stand-in for Google Play Billing's product details and purchases (see BillingClient.kt). Both
// are read from JSON: product details from the settings file, purchases from their original JSON.
package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

class ProductDetails internal constructor(json: JSONObject) {
    val productId: String = json.getString("productId")
    val productType: String = json.optString("productType", BillingClient.ProductType.SUBS)
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        json.optJSONArray("subscriptionOfferDetails")?.let { offers -> List(offers.length()) { SubscriptionOfferDetails(offers.getJSONObject(it)) } }

    class SubscriptionOfferDetails internal constructor(json: JSONObject) {
        val offerToken: String = json.getString("offerToken")
        val pricingPhases = PricingPhases(json.getJSONArray("pricingPhases"))
    }

    class PricingPhases internal constructor(phases: JSONArray) {
        val pricingPhaseList: List<PricingPhase> = List(phases.length()) { PricingPhase(phases.getJSONObject(it)) }
    }

    class PricingPhase internal constructor(json: JSONObject) {
        val priceAmountMicros: Long = json.getLong("priceAmountMicros")
        val formattedPrice: String = json.getString("formattedPrice")
        val billingPeriod: String = json.getString("billingPeriod")
    }
}

class UnfetchedProduct internal constructor(val productId: String, val productType: String)

class QueryProductDetailsResult internal constructor(
    val productDetailsList: List<ProductDetails>,
    val unfetchedProductList: List<UnfetchedProduct>,
)

/** A raw purchaseState of 4 is a pending payment; a missing "acknowledged" counts as acknowledged. */
class Purchase(val originalJson: String, val signature: String) {
    internal val json get() = JSONObject(originalJson)

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    val purchaseState: Int
        get() = if (json.optInt("purchaseState", 0) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)
    val purchaseToken: String get() = json.getString("purchaseToken")
    /**
     * Only the "productIds" array is read, so a purchase whose JSON names a single "productId"
     * gives an empty list here; the real Purchase falls back to that field.
     */
    val products: List<String>
        get() = json.optJSONArray("productIds")?.let { ids -> List(ids.length()) { ids.getString(it) } }.orEmpty()
}
