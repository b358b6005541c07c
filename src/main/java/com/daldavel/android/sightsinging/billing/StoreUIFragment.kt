/*
 * Shows a store dialog that offers the monthly subscription, using a BillingViewModel shared
 * through the activity. It first shows a connection-failure message and a disabled purchase
 * button. When the view model's subscription product details emit a non-null value, it swaps in a
 * bulleted description, a price note and an enabled button. Another fragment can close it by
 * posting a fragment result under the request key whose bundle holds the dismiss value. The
 * binding lives from onCreateDialog until onDestroyView.
 */
package com.daldavel.android.sightsinging.billing

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BulletSpan
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.ProductDetails
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.billing.v5.BillingViewModel
import com.daldavel.android.sightsinging.databinding.StoreUiFragmentBinding
import com.daldavel.android.sightsinging.getLanguage

private const val TAG = "StoreUIFragment"
/**
 * These three values are the contract a sender follows with setFragmentResult to close this
 * dialog.
 */
const val FRAGMENT_RESULT_REQUEST_KEY = "FragmentResultRequestKey"
const val FRAGMENT_RESULT_BUNDLE_KEY = "FragmentResultBundleKey"
const val FRAGMENT_RESULT_DISMISS = "FragmentResultDismiss"
private const val DIALOG_STORE_UI_ALL_PLANS = "StoreUIAllPlans"

class StoreUIFragment : DialogFragment() {

    private var billingViewModel: BillingViewModel? = null
    private var productDetailsSubscription: ProductDetails? = null
    private var _binding: StoreUiFragmentBinding? = null
    /**
     * Throws if used before onCreateDialog sets the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Inflated here because the dialog is built in onCreateDialog rather than through
        // onCreateView.
        _binding = StoreUiFragmentBinding.inflate(LayoutInflater.from(context))
        val rootView = binding.root

        // Set a listener for the fragment result
        setFragmentResultListener(FRAGMENT_RESULT_REQUEST_KEY) { _, bundle ->
            // Check the bundle to decide whether to dismiss this fragment
            val action = bundle.getString(FRAGMENT_RESULT_BUNDLE_KEY)

            // Any other action string, or a missing one, leaves the dialog open.
            if (action == FRAGMENT_RESULT_DISMISS) {
                dialog?.dismiss()
            }
        }

        // initialize view model
        activity?.let {
            // Activity scope gives the same instance other screens of that activity use; if
            // activity is null the model stays null, and the safe calls below skip observing and
            // purchasing.
            billingViewModel = ViewModelProvider(it).get(BillingViewModel::class.java)
        }

        // initialize views in the fragment
        val description: TextView = binding.description
        // Stays as the text if product details never arrive.
        description.text = getString(R.string.failed_to_connect_google_play_store)
        context?.let {
            description.setTextColor(ContextCompat.getColor(it, R.color.darkOrangeColor))
            val localeLanguage = getLanguage(it)
            // Japanese text gets size 12, every other language 15.
            description.textSize = if (localeLanguage == "ja") {
                12.0f
            } else {
                15.0f
            }
        }

        val note: TextView = binding.note
        note.text = ""

        val oneMonthButton = binding.oneMonthButton
        // Kept disabled until product details arrive, which is what lets the click handler's
        // non-null assertion hold.
        oneMonthButton.isEnabled = false
        oneMonthButton.alpha = 0.5f // Set alpha to gray out the button
        oneMonthButton.text = ""
        oneMonthButton.setOnClickListener {
            Log.d(
                TAG,
                "starting purchase flow with tag, 'monthly', for ProductDetail:\n $productDetailsSubscription"
            )
            // Dismissing right after starting the flow leaves the purchase result to whatever
            // observes the view model.
            billingViewModel?.makePurchase(
                "subs", productDetailsSubscription!!, activity!!, "monthly"
            )

            dialog?.dismiss()
        }

        val viewAllPlans = binding.viewAllPlans
        viewAllPlans.setOnClickListener {
            val transaction: FragmentTransaction =
                requireActivity().supportFragmentManager.beginTransaction()
            // Opened as a separate dialog, so this one stays open underneath.
            val dialogFragment = StoreUIAllPlansFragment()
            dialogFragment.show(transaction, DIALOG_STORE_UI_ALL_PLANS)
        }

        val backButton = binding.backButton
        backButton.isEnabled = true
        backButton.alpha = 1.0f

        backButton.setOnClickListener {
            dialog?.dismiss()
        }

        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed;
        // null emissions keep the failure state.
        billingViewModel?.subscriptionProductDetailsLiveData?.observe(this) { subscriptionProductDetails ->
            if (subscriptionProductDetails != null) {
                productDetailsSubscription = subscriptionProductDetails

                val bulletText1 = getString(R.string.store_ui_description_bullet_1)
                val bulletText2 = getString(R.string.store_ui_description_bullet_2)
                val bulletText3 = getString(R.string.store_ui_description_bullet_3)

                // Combine all text with bullets
                val combinedText = SpannableString("$bulletText1\n$bulletText2\n$bulletText3")
                // Apply BulletSpan to each bullet
                combinedText.setSpan(
                    BulletSpan(20),
                    0,
                    bulletText1.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The start skips the newline after the first bullet.
                combinedText.setSpan(
                    BulletSpan(20),
                    bulletText1.length + 1,
                    bulletText1.length + bulletText2.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The start skips both newlines: with bullet lengths 10 and 8, the third bullet
                // begins at 10+1+8+1 = 20 and runs to the end of the text.
                combinedText.setSpan(
                    BulletSpan(20),
                    bulletText1.length + 1 + bulletText2.length + 1,
                    combinedText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                description.text = combinedText
                context?.let {
                    description.setTextColor(ContextCompat.getColor(it, R.color.colorPrimaryDark))
                }

                // Prices are looked up by base plan ids "p1m" and "p1y", taking the first pricing
                // phase; a missing plan passes null into the format string.
                note.text = getString(
                    R.string.store_ui_note,
                    productDetailsSubscription!!.subscriptionOfferDetails?.find { it.basePlanId == "p1m" }?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice,
                    productDetailsSubscription!!.subscriptionOfferDetails?.find { it.basePlanId == "p1y" }?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice
                )

                oneMonthButton.isEnabled = true
                oneMonthButton.alpha = 1.0f // Restore alpha to indicate the button is active
                // Uses the same monthly lookup as the note, so the button and note show the same
                // price.
                oneMonthButton.text = getString(
                    R.string.store_ui_monthly_button,
                    productDetailsSubscription!!.subscriptionOfferDetails?.find { it.basePlanId == "p1m" }?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice
                )
            }
        }

        builder.setView(rootView)
        return builder.create().apply {
            window?.setBackgroundDrawableResource(R.drawable.background_with_border)
            // Touching outside does not close it; the back button or a dismiss result does.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the view hierarchy is not kept after the view is gone.
        _binding = null
    }
}
