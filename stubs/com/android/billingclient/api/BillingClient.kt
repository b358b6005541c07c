// Stand-in for the Play Billing library's BillingClient: a client that reaches no billing service.
// startConnection "connects" at once (isReady stays true until endConnection); the client holds no
// purchases and no store catalogue, so every query answers OK with an empty list, and a purchase
// flow ends unbought (USER_CANCELED, no purchases). Calls made while not connected answer
// SERVICE_DISCONNECTED. Every callback is delivered later on the main looper, as the real client does.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener?) {

    annotation class ProductType {
        companion object {
            const val INAPP = "inapp"
            const val SUBS = "subs"
        }
    }

    annotation class BillingResponseCode {
        companion object {
            const val SERVICE_DISCONNECTED = -1
            const val OK = 0
            const val USER_CANCELED = 1
            const val ITEM_ALREADY_OWNED = 7
        }
    }

    annotation class FeatureType {
        companion object {
            const val SUBSCRIPTIONS = "subscriptions"
        }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Purchases owned, by product type. Nothing adds to them: no store can sell here. */
    private val purchases = mapOf(
        ProductType.INAPP to mutableListOf<Purchase>(),
        ProductType.SUBS to mutableListOf<Purchase>()
    )

    var isReady = false
        private set

    private fun result(): BillingResult =
        if (isReady) BillingResult(BillingResponseCode.OK)
        else BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.")

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        mainHandler.post { listener.onBillingSetupFinished(result()) }
    }

    fun endConnection() {
        isReady = false
    }

    fun isFeatureSupported(feature: String): BillingResult = result()

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val result = result()
        val owned = if (isReady) purchases[params.productType].orEmpty().toMutableList() else mutableListOf()
        mainHandler.post { listener.onQueryPurchasesResponse(result, owned) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val result = result()
        if (isReady) purchases.values.forEach { list -> list.removeAll { it.purchaseToken == params.purchaseToken } }
        mainHandler.post { listener.onConsumeResponse(result, params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val result = result()
        mainHandler.post { listener.onAcknowledgePurchaseResponse(result) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val result = result()
        mainHandler.post { listener.onProductDetailsResponse(result, mutableListOf()) }
    }

    /** Returns the launch result; the outcome goes to the PurchasesUpdatedListener: never bought. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = result()
        val outcome = if (isReady) BillingResult(BillingResponseCode.USER_CANCELED, "No billing service: nothing was bought.") else result
        mainHandler.post { purchasesUpdatedListener?.onPurchasesUpdated(outcome, null) }
        return result
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
