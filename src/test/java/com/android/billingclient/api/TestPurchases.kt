package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

/** Test-only: makes the billing stand-in's account own a subscription, which the stand-in never does. */
object TestPurchases {
    fun own(productId: String, token: String) {
        val json = JSONObject().put("productIds", JSONArray().put(productId)).put("purchaseToken", token).put("acknowledged", false)
        OwnedPurchases.LIST.add(Purchase(json.toString(), ""))
    }

    fun owned(): List<Purchase> = OwnedPurchases.LIST.toList()

    fun clear() = OwnedPurchases.LIST.clear()
}
