/*
 * Turns the application's billing wrapper flows into LiveData for screens, and starts purchases.
 * Three coroutines in viewModelScope each collect one flow and write its result to a LiveData, and
 * they stop when the view model is cleared. The entitlement comes from both purchase lists
 * together, while each product's details are picked from a map keyed by product id. makePurchase
 * chooses a subscription offer by base plan before handing the flow to the wrapper.
 */
package com.daldavel.android.sightsinging.billing.v5

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.daldavel.android.sightsinging.ProductIdSuffix
import com.daldavel.android.sightsinging.SightSingingApplication
import com.daldavel.android.sightsinging.billing.SUBSCRIPTION_BASE_PLAN_ID_MONTHLY
import com.daldavel.android.sightsinging.billing.SUBSCRIPTION_BASE_PLAN_ID_YEARLY
import com.daldavel.android.sightsinging.billing.SUBSCRIPTION_TAG_MONTHLY
import com.daldavel.android.sightsinging.billing.SUBSCRIPTION_TAG_YEARLY
import com.daldavel.android.sightsinging.getProductId
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Activity-scoped view of the application's BillingClientWrapper: the entitlement, the store's
 * product details and the purchase flow.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast needs the process's Application to be SightSingingApplication; any other
     * application class throws ClassCastException when the view model is created.
     */
    private val billingClient = (application as SightSingingApplication).billingClientWrapper

    /**
     * Starts false, so screens see no entitlement until both purchase flows have emitted.
     */
    private val _isSettingEnabledLiveData = MutableLiveData(false)

    /**
     * True while the one-time setting functionality or any subscription is owned.
     */
    val isSettingEnabledLiveData: LiveData<Boolean> = _isSettingEnabledLiveData

    private val _subscriptionProductDetailsLiveData = MutableLiveData<ProductDetails?>()
    val subscriptionProductDetailsLiveData: LiveData<ProductDetails?> = _subscriptionProductDetailsLiveData

    private val _settingFunctionalityProductDetailsLiveData = MutableLiveData<ProductDetails?>()
    val settingFunctionalityProductDetailsLiveData: LiveData<ProductDetails?> =
        _settingFunctionalityProductDetailsLiveData

    init {
        viewModelScope.launch {
            // combine emits only after each flow has emitted once, and then on every change to
            // either one; an owned setting-functionality product or any subscription at all
            // enables settings.
            combine(billingClient.inAppPurchasePurchases, billingClient.subscriptionPurchases) { inApp, subscriptions ->
                inApp.any { it.products.contains(ProductIdSuffix.SETTING_FUNCTIONALITY.getProductId()) } ||
                        subscriptions.isNotEmpty()
            }.collect { _isSettingEnabledLiveData.value = it }
        }
        viewModelScope.launch {
            billingClient.subscriptionProductWithProductDetails.collect {
                // Null while the map has no entry for the premium subscription id.
                _subscriptionProductDetailsLiveData.value = it[ProductIdSuffix.SUBSCRIPTION_ID_PREMIUM.getProductId()]
            }
        }
        viewModelScope.launch {
            billingClient.inAppPurchaseProductWithProductDetails.collect {
                _settingFunctionalityProductDetailsLiveData.value =
                    it[ProductIdSuffix.SETTING_FUNCTIONALITY.getProductId()]
            }
        }
    }

    fun queryPurchases() = billingClient.queryPurchases()

    /**
     * For a subscription, tag picks the base plan ("monthly" or "yearly"); a one-time product
     * passes "".
     */
    fun makePurchase(
        @BillingClient.ProductType productType: String,
        productDetails: ProductDetails,
        activity: Activity,
        tag: String
    ) {
        // Any tag other than the two subscription tags, such as the empty tag of a one-time
        // product, gives null, which matches no base plan.
        val basePlanId = when (tag) {
            SUBSCRIPTION_TAG_MONTHLY -> SUBSCRIPTION_BASE_PLAN_ID_MONTHLY
            SUBSCRIPTION_TAG_YEARLY -> SUBSCRIPTION_BASE_PLAN_ID_YEARLY
            else -> null
        }
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        if (productType == BillingClient.ProductType.SUBS) {
            // When no base plan matches, no offer token is set and the params go out with the
            // product details alone.
            productDetails.subscriptionOfferDetails?.firstOrNull { it.basePlanId == basePlanId }?.let {
                productDetailsParams.setOfferToken(it.offerToken)
            }
        }
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams.build()))
            .build()
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }
}
