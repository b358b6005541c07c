// Stand-in for the Play Billing library's Purchase: built from the purchase's JSON and its
// signature, and read from that JSON (purchaseToken, purchaseState as a PurchaseState int,
// productIds or productId, acknowledged). Two purchases are equal when JSON and signature are.
package com.android.billingclient.api

import org.json.JSONObject

data class Purchase(val originalJson: String, val signature: String) {

    annotation class PurchaseState {
        companion object {
            const val PURCHASED = 1
            const val PENDING = 2
        }
    }

    private val json = JSONObject(originalJson)

    val purchaseToken: String get() = json.optString("purchaseToken")

    val purchaseState: Int get() = json.optInt("purchaseState")

    val products: List<String>
        get() = json.optJSONArray("productIds")?.let { ids -> List(ids.length()) { ids.getString(it) } }
            ?: listOfNotNull(json.optString("productId").ifEmpty { null })

    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged")
}
