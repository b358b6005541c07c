/*
 * Connects to Google Play Billing, keeps the app's product details and owned purchases in state
 * flows, and handles acknowledgement and the consumption of refunded purchases. After
 * startBillingConnection succeeds it queries purchases and then product details for INAPPS and
 * SUBS; the async callbacks fill the private mutable flows, which collectors read through the
 * read-only StateFlow views. Purchases from queries and from onPurchasesUpdated go through the
 * same steps: tokens found in refundedPurchaseTokens are consumed and dropped, then only PURCHASED
 * entries whose signature checks out are kept. Purchases that arrive through onPurchasesUpdated
 * are then acknowledged, and a successful acknowledgement sets isNewPurchaseAcknowledged. The
 * connection has to be started before querying or launching a flow, and terminateBillingConnection
 * ends it.
 */
package com.daldavel.android.sightsinging.billing.v5

import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import com.daldavel.android.sightsinging.ProductIdSuffix
import com.daldavel.android.sightsinging.getProductId

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val TAG = "BillingClientWrapper"

/**
 * Wrapper for [BillingClient] that suppresses dealing with the [BillingClient] directly from outside the billing module.
 */
class BillingClientWrapper(
    context: Context
) : PurchasesUpdatedListener, ProductDetailsResponseListener {

    /**
     * Holds details from the latest non-empty INAPP details response, keyed by productId; each
     * response replaces the whole map rather than merging into it.
     */
    private val _inAppPurchaseProductWithProductDetails: MutableStateFlow<Map<String, ProductDetails>> =
        MutableStateFlow(emptyMap())
    val inAppPurchaseProductWithProductDetails: StateFlow<Map<String, ProductDetails>> =
        _inAppPurchaseProductWithProductDetails.asStateFlow()
    private val _subscriptionProductWithProductDetails: MutableStateFlow<Map<String, ProductDetails>> =
        MutableStateFlow(emptyMap())
    val subscriptionProductWithProductDetails: StateFlow<Map<String, ProductDetails>> =
        _subscriptionProductWithProductDetails.asStateFlow()

    /**
     * Holds the verified INAPP purchases, replaced as a whole list by each successful query or by
     * an update that onPurchasesUpdated classifies as INAPP.
     */
    private val _inAppPurchasePurchases: MutableStateFlow<List<Purchase>> =
        MutableStateFlow(emptyList())
    val inAppPurchasePurchases: StateFlow<List<Purchase>> =
        _inAppPurchasePurchases.asStateFlow()

    private val _subscriptionPurchases: MutableStateFlow<List<Purchase>> =
        MutableStateFlow(emptyList())
    val subscriptionPurchases: StateFlow<List<Purchase>> =
        _subscriptionPurchases.asStateFlow()

    /**
     * If true, a new purchase has been made after the application is launched.
     */
    private val _isNewPurchaseAcknowledged: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Only acknowledgePurchases ever sets this to true, and nothing here resets it, so it stays
     * true for the rest of this instance's life.
     */
    val isNewPurchaseAcknowledged: StateFlow<Boolean> =
        _isNewPurchaseAcknowledged.asStateFlow()

    /**
     * Registering this instance as the listener routes every purchase result, including those from
     * launchBillingFlow, to onPurchasesUpdated; enablePendingPurchases lets pending purchases be
     * delivered, and verifyPurchases then only logs them.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Setup is asynchronous, so the queries run inside the callback once the client reports OK; a
     * failed setup only logs, and the flows keep their previous values.
     */
    fun startBillingConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing connection started.")
                    queryPurchases()
                    // Both detail queries share this instance as their response listener, so
                    // onProductDetailsResponse tells them apart by the productType of the returned
                    // details.
                    queryProductDetails(
                        ProductType.INAPP,
                        INAPPS
                    )
                    queryProductDetails(
                        ProductType.SUBS,
                        SUBS
                    )
                } else {
                    Log.e(TAG, billingResult.debugMessage)
                }
            }

            // A disconnect is only logged here; reconnection happens later, when
            // isSubscriptionSupported or onPurchasesUpdated sees SERVICE_DISCONNECTED.
            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "Billing connection disconnected.")
            }
        })
    }

    /**
     * Returns true only for OK. On SERVICE_DISCONNECTED it starts a reconnect and returns false,
     * so the current subscription query is skipped; the reconnect's setup callback then runs
     * queryPurchases again.
     */
    private fun isSubscriptionSupported(): Boolean {
        val result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        when (result.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                startBillingConnection()
            }
            BillingClient.BillingResponseCode.OK -> {
                return true
            }
            else -> {
                Log.e(TAG, result.debugMessage)
            }
        }
        return false
    }

    /**
     * Query in-app purchases and subscriptions.
     */
    fun queryPurchases() {
        if (!billingClient.isReady) {
            Log.e(TAG, "queryPurchases(): BillingClient is not ready")
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()
        ) { billingResult, purchaseList ->
            handleQueryPurchasesAsyncResponse(ProductType.INAPP, billingResult, purchaseList)
        }
        // The INAPP query is always issued, but the SUBS query is issued only when the device
        // reports subscription support.
        if (isSubscriptionSupported()) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build()
            ) { billingResult, purchaseList ->
                handleQueryPurchasesAsyncResponse(ProductType.SUBS, billingResult, purchaseList)
            }
        }
    }

    /**
     * A non-OK result leaves the matching flow untouched, while an OK result with no purchases
     * clears it, so a failed query never wipes out purchases that are already known.
     */
    private fun handleQueryPurchasesAsyncResponse(
        @BillingClient.ProductType productType: String,
        billingResult: BillingResult,
        purchaseList: MutableList<Purchase>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "queryPurchasesAsync response: ${purchaseList.size} purchase(s)")
            if (purchaseList.isNotEmpty()) {
                // Refunded purchases are removed before signature checking, so a refunded token
                // never reaches a flow even when its signature is valid.
                val verifiedPurchases = verifyPurchases(removeRefundedPurchase(purchaseList))
                when (productType) {
                    ProductType.INAPP -> {
                        _inAppPurchasePurchases.value = verifiedPurchases
                    }
                    ProductType.SUBS -> {
                        _subscriptionPurchases.value = verifiedPurchases
                    }
                }
            } else {
                when (productType) {
                    ProductType.INAPP -> {
                        _inAppPurchasePurchases.value = emptyList()
                    }
                    ProductType.SUBS -> {
                        _subscriptionPurchases.value = emptyList()
                    }
                }
            }
        } else {
            Log.e(TAG, billingResult.debugMessage)
        }
    }

    /**
     * Refunded purchases are consumed asynchronously and left out of the result without waiting
     * for the consume result; a failed consume is only logged as a warning. The HashSet drops
     * entries that compare equal and does not keep the input order.
     */
    private fun removeRefundedPurchase(purchaseList: MutableList<Purchase>): List<Purchase> {
        val newPurchases = HashSet<Purchase>(purchaseList.size)
        for (purchase in purchaseList) {
            if (refundedPurchaseTokens.contains(purchase.purchaseToken)) {
                Log.d(
                    TAG,
                    "the refunded purchase is included in the purchase list [token: ${purchase.purchaseToken}]"
                )
                val consumePurchaseParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.consumeAsync(consumePurchaseParams) { billingResult, purchaseToken ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(
                            TAG,
                            "the refunded purchase was consumed [token: $purchaseToken]"
                        )
                    } else {
                        Log.w(TAG, billingResult.debugMessage)
                    }
                }
            } else {
                newPurchases.add(purchase)
            }
        }
        return newPurchases.toList()
    }

    /**
     * Keeps only purchases in the PURCHASED state whose signature passes isSignatureValid; PENDING
     * purchases are logged and left out, and any other state is dropped silently, so three inputs
     * of PURCHASED-valid, PENDING and PURCHASED-invalid give a list of one.
     */
    private fun verifyPurchases(purchaseList: List<Purchase>): List<Purchase> {
        Log.d(TAG, "verifyPurchases() called with $purchaseList")
        val newPurchases = HashSet<Purchase>(purchaseList.size)
        for (purchase: Purchase in purchaseList) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    newPurchases.add(purchase)
                }
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.d(TAG, "Received a pending purchase of products: ${purchase.products}")
            }
        }
        Log.d(TAG, "verified purchases: $newPurchases")
        return newPurchases.toList()
    }

    /**
     * Passes the stored public key, the purchase's original JSON and its signature to
     * Security.verifyPurchase, whose Boolean result alone decides whether the purchase is kept.
     */
    private fun isSignatureValid(purchase: Purchase) = Security.verifyPurchase(
        Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
    )

    /**
     * Receives results of purchase flows started through launchBillingFlow, as well as other
     * purchase updates that the client delivers to the listener registered on it.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (!purchases.isNullOrEmpty()) {
                    val verifiedPurchases = verifyPurchases(removeRefundedPurchase(purchases))
                    // only pending, refunded or invalid purchases arrived
                    if (verifiedPurchases.isEmpty()) return
                    // The type is decided from the first product of the first verified purchase:
                    // if it equals the first INAPPS id the batch counts as INAPP, and any other id
                    // counts as SUBS. The whole batch then replaces the single flow chosen this
                    // way.
                    val productType = when (INAPPS.first()) {
                        verifiedPurchases.first().products.first() -> {
                            ProductType.INAPP
                        }
                        else -> {
                            ProductType.SUBS
                        }
                    }
                    when (productType) {
                        ProductType.INAPP -> {
                            _inAppPurchasePurchases.value = verifiedPurchases
                        }
                        ProductType.SUBS -> {
                            _subscriptionPurchases.value = verifiedPurchases
                        }
                    }
                    // Each verified purchase is acknowledged here, but acknowledgePurchases skips
                    // any purchase that is already acknowledged, so only purchases not yet
                    // acknowledged can set the new-purchase flag.
                    verifiedPurchases.forEach { purchase ->
                        acknowledgePurchases(purchase)
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED ->
                Log.d(TAG, "User has cancelled the purchase flow.")
            // Re-queries so that the flows pick up the item the user already owns.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(TAG, billingResult.debugMessage)
                queryPurchases()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                startBillingConnection()
            else -> Log.e(TAG, billingResult.debugMessage)
        }
    }

    /**
     * A null purchase does nothing. The flag is raised only when the acknowledge call returns OK
     * and the captured purchase is still PURCHASED; a failed acknowledgement leaves the flag
     * unchanged and is not retried here.
     */
    private fun acknowledgePurchases(purchase: Purchase?) {
        purchase?.let {
            if (!it.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(params) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                        it.purchaseState == Purchase.PurchaseState.PURCHASED
                    ) {
                        // grant entitlement to the user.
                        _isNewPurchaseAcknowledged.value = true
                    }
                }
            }
        }
    }

    /**
     * Builds one request that covers every given id under a single product type, so one call for
     * SUBS asks about all six subscription ids at once; the result arrives in
     * onProductDetailsResponse.
     */
    fun queryProductDetails(
        @BillingClient.ProductType productType: String,
        products: List<String>
    ) {

        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (product in products) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(productType)
                    .build()
            )
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)

        Log.i(TAG, "queryProductDetails for $productType")
        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), this)
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // When the list is not empty, associateBy keys the details by productId; if an id
                // repeated, the last entry would win.
                val productWithProductDetails = if (productDetailsList.isEmpty()) {
                    Log.e(
                        TAG, "onProductDetailsResponse: " +
                                "Found empty ProductDetails. Check to see if the Products you requested are correctly " +
                                "published in the Google Play Console."
                    )
                    emptyMap()
                } else {
                    productDetailsList.associateBy {
                        it.productId
                    }
                }
                // An empty response changes neither details flow. Otherwise the first entry's
                // productType picks which flow receives the map, because each request covers only
                // one type.
                if (productDetailsList.isNotEmpty()) {
                    when (productDetailsList.first().productType) {
                        ProductType.INAPP -> {
                            _inAppPurchaseProductWithProductDetails.value = productWithProductDetails
                        }
                        ProductType.SUBS -> {
                            _subscriptionProductWithProductDetails.value =
                                productWithProductDetails
                        }
                    }
                }
            }
            else -> Log.w(TAG, "onProductDetailsResponse: ${billingResult.debugMessage}")
        }
    }

    /**
     * The billing flow runs even when the client is not ready, with only a log message; its
     * outcome does not come back from this call but arrives later in onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready.")
        }
        billingClient.launchBillingFlow(activity, params)
    }

    /**
     * Ends the connection to the billing service; a later query or launch needs
     * startBillingConnection to run first so the client is ready again.
     */
    fun terminateBillingConnection() {
        Log.d(TAG, "Billing connection will be terminated.")
        billingClient.endConnection()
    }
}

/**
 * Holds one in-app product id; onPurchasesUpdated compares purchases against its first element to
 * tell in-app purchases from subscriptions.
 */
val INAPPS = listOf(
    ProductIdSuffix.SETTING_FUNCTIONALITY.getProductId(),
)

/**
 * Holds the subscription ids that startBillingConnection passes to queryProductDetails as a single
 * SUBS request.
 */
val SUBS = listOf(
    ProductIdSuffix.SUBSCRIPTION_ID_ONE_MONTH_A.getProductId(),
    ProductIdSuffix.SUBSCRIPTION_ID_ONE_MONTH_B.getProductId(),
    ProductIdSuffix.SUBSCRIPTION_ID_ONE_MONTH_C.getProductId(),
    ProductIdSuffix.SUBSCRIPTION_ID_ONE_YEAR_A.getProductId(),
    ProductIdSuffix.SUBSCRIPTION_ID_ONE_YEAR_B.getProductId(),
    ProductIdSuffix.SUBSCRIPTION_ID_PREMIUM.getProductId(),
)
