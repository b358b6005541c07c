// Stand-in for the Play Billing library's ProductDetails: a product's id and type, its
// subscription offers (base plan, offer token, pricing phases) or its one-time price.
package com.android.billingclient.api

data class ProductDetails(
    val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? = null,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = null
) {
    data class SubscriptionOfferDetails(val basePlanId: String, val offerToken: String, val pricingPhases: PricingPhases)

    data class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    data class PricingPhase(val formattedPrice: String)

    data class OneTimePurchaseOfferDetails(val formattedPrice: String)
}
