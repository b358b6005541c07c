/*
 * Shows a dialog offering three purchases: a monthly and a yearly subscription plan, and a
 * one-time payment. It gets the activity-scoped BillingViewModel and observes two of its LiveData
 * streams. Each purchase button starts disabled and half transparent. A button is enabled, and its
 * price filled in, only after the matching ProductDetails arrive and are cached in a field. A
 * click passes that cached object to makePurchase, then closes the dialog and posts a fragment
 * result so the parent can react. The Back button only closes the dialog.
 */
package com.daldavel.android.sightsinging.billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.daldavel.android.sightsinging.billing.v5.BillingViewModel
import com.daldavel.android.sightsinging.databinding.StoreUiAllPlansFragmentBinding

/**
 * Base plan ids are matched against each subscription offer's basePlanId to pick the price shown.
 * Tags are passed as the last argument to makePurchase.
 */
const val SUBSCRIPTION_BASE_PLAN_ID_MONTHLY = "p1m"
const val SUBSCRIPTION_TAG_MONTHLY = "monthly"
const val SUBSCRIPTION_BASE_PLAN_ID_YEARLY = "p1y"
const val SUBSCRIPTION_TAG_YEARLY = "yearly"
private const val TAG = "StoreUIAllPlansFragment"

/**
 * A [DialogFragment] that lists all purchase plans.
 */
class StoreUIAllPlansFragment : DialogFragment() {

    /**
     * Written only by the LiveData observers. The click handlers read these with !!, relying on
     * each button staying disabled until its field is set.
     */
    private var productDetailsSubscription: ProductDetails? = null
    private var productDetailsOnetimePayment: ProductDetails? = null
    private var _binding: StoreUiAllPlansFragmentBinding? = null
    private var billingViewModel: BillingViewModel? = null

    // This property is only valid between onCreateDialog and onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(activity as Context)
        _binding = StoreUiAllPlansFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        // Obtain a reference to the BillingViewModel
        activity?.let {
            // Scoped to the activity, so other fragments of the same activity get this same
            // instance. If activity is null, the field stays null and every makePurchase call and
            // observer below is skipped.
            billingViewModel = ViewModelProvider(it).get(BillingViewModel::class.java)
        }

        // Set up the buttons and texts
        val oneMonthButton = binding.oneMonthButton
        val oneMonthTitle = binding.oneMonthTitle
        val oneMonthPrice = binding.oneMonthPrice
        // Disabled and at half opacity until the subscription observer stores product details.
        oneMonthButton.isEnabled = false
        oneMonthButton.alpha = 0.5F
        oneMonthTitle.text = getString(com.daldavel.android.sightsinging.R.string.one_month_title)
        oneMonthPrice.text = ""
        // Sends the shared subscription ProductDetails with the monthly tag. The dialog is then
        // dismissed without waiting for the purchase result.
        oneMonthButton.setOnClickListener {
            Log.d(
                TAG,
                "starting purchase flow with tag, '$SUBSCRIPTION_TAG_MONTHLY', for ProductDetail:\n $productDetailsSubscription"
            )
            // Launch the purchase flow
            billingViewModel?.makePurchase(
                BillingClient.ProductType.SUBS,
                productDetailsSubscription!!,
                activity as Activity,
                SUBSCRIPTION_TAG_MONTHLY
            )
            // dismiss the dialog
            dismissWithParentFragment()
        }
        val twelveMonthsButton = binding.twelveMonthsButton
        val twelveMonthsTitle = binding.twelveMonthsTitle
        val twelveMonthsPrice = binding.twelveMonthsPrice
        twelveMonthsButton.isEnabled = false
        twelveMonthsButton.alpha = 0.5F
        twelveMonthsTitle.text = getString(com.daldavel.android.sightsinging.R.string.twelve_months_title)
        twelveMonthsPrice.text = ""
        // Uses the same ProductDetails object as the monthly button; only the tag passed to
        // makePurchase differs.
        twelveMonthsButton.setOnClickListener {
            Log.d(
                TAG,
                "starting purchase flow with tag, '$SUBSCRIPTION_TAG_YEARLY', for ProductDetail:\n $productDetailsSubscription"
            )
            // Launch the purchase flow
            billingViewModel?.makePurchase(
                BillingClient.ProductType.SUBS,
                productDetailsSubscription!!,
                activity as Activity,
                SUBSCRIPTION_TAG_YEARLY
            )
            // dismiss the dialog
            dismissWithParentFragment()
        }
        val onetimePaymentButton = binding.onetimePaymentButton
        val onetimePaymentTitle = binding.onetimePaymentTitle
        val onetimePaymentPrice = binding.onetimePaymentPrice
        onetimePaymentButton.isEnabled = false
        onetimePaymentButton.alpha = 0.5F
        onetimePaymentTitle.text = getString(com.daldavel.android.sightsinging.R.string.onetime_payment_title)
        onetimePaymentPrice.text = ""
        // A one-time product is bought as INAPP with an empty tag, since it has no base plan.
        onetimePaymentButton.setOnClickListener {
            Log.d(TAG, "starting purchase flow for ProductDetail:\n $productDetailsOnetimePayment")
            // Launch the purchase flow
            billingViewModel?.makePurchase(
                BillingClient.ProductType.INAPP,
                productDetailsOnetimePayment!!,
                activity as Activity,
                ""
            )
            // dismiss the dialog
            dismissWithParentFragment()
        }
        val backButton = binding.backButton
        backButton.isEnabled = true
        backButton.alpha = 1F
        // Closes the dialog without posting a fragment result, so the parent is not told about a
        // purchase attempt.
        backButton.setOnClickListener {
            dialog?.dismiss()
        }

        // Enable the plans and show their prices once product details arrive
        billingViewModel?.subscriptionProductDetailsLiveData?.observe(this) { productDetails ->
            if (productDetails != null) {
                productDetailsSubscription = productDetails
                // One-month subscriptions
                oneMonthButton.isEnabled = true
                oneMonthButton.alpha = 1F
                oneMonthPrice.text = getString(
                    com.daldavel.android.sightsinging.R.string.one_month_price,
                    productDetailsSubscription!!.subscriptionOfferDetails
                        ?.firstOrNull { it.basePlanId == SUBSCRIPTION_BASE_PLAN_ID_MONTHLY }
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.first()
                        ?.formattedPrice
                )
                // Twelve-month subscriptions
                twelveMonthsButton.isEnabled = true
                twelveMonthsButton.alpha = 1F
                twelveMonthsPrice.text = getString(
                    com.daldavel.android.sightsinging.R.string.twelve_months_price,
                    productDetailsSubscription!!.subscriptionOfferDetails
                        ?.firstOrNull { it.basePlanId == SUBSCRIPTION_BASE_PLAN_ID_YEARLY }
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.first()
                        ?.formattedPrice
                )
            }
        }
        // The one-time product comes from its own LiveData, so it can be enabled independently of
        // the subscription buttons. Its price comes from oneTimePurchaseOfferDetails, not from
        // pricing phases.
        billingViewModel?.settingFunctionalityProductDetailsLiveData?.observe(this) { productDetails ->
            if (productDetails != null) {
                productDetailsOnetimePayment = productDetails
                // One-time payments
                onetimePaymentButton.isEnabled = true
                onetimePaymentButton.alpha = 1F
                onetimePaymentPrice.text = getString(
                    com.daldavel.android.sightsinging.R.string.onetime_payment_price,
                    productDetailsOnetimePayment!!.oneTimePurchaseOfferDetails?.formattedPrice
                )
            }
        }

        // Initialize the dialog
        dialogBuilder.setView(view)
        // The background drawable is set on the created dialog's window, because the builder has
        // no hook for it.
        val dialog = dialogBuilder.create()
        dialog.window?.setBackgroundDrawableResource(com.daldavel.android.sightsinging.R.drawable.background_with_border)
        // Only taps outside the dialog are blocked from closing it; other ways of cancelling are
        // not changed here.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * Called only by the purchase buttons. It closes the dialog, then posts a result under the
     * fixed keys through the parent fragment manager, where a listener registered for
     * "FragmentResultRequestKey" receives it.
     */
    private fun dismissWithParentFragment() {
        dialog?.dismiss()
        setFragmentResult(
            requestKey = "FragmentResultRequestKey",
            result = bundleOf("FragmentResultBundleKey" to "FragmentResultDismiss")
        )
    }

    // This is to prevent memory leakage
    override fun onDestroyView() {
        super.onDestroyView()
        // After this point the binding getter throws, so no view code may run once the view is
        // destroyed.
        _binding = null
    }

}
