/*
 * Builds a bordered alert dialog with two options: restore purchases or open the subscription
 * management page. Restore asks the activity-scoped BillingViewModel to query purchases and then
 * dismisses the dialog after a delay. Manage opens an external URL. The view binding is valid from
 * onCreateDialog until onDestroyView.
 */
package com.daldavel.android.sightsinging.billing

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.billing.v5.BillingViewModel
import com.daldavel.android.sightsinging.databinding.RestoreManageFragmentBinding
import com.daldavel.android.sightsinging.getSubscriptionMaintenanceUrl
import com.daldavel.android.sightsinging.openUrl

class RestoreManageFragment : DialogFragment() {

    private var _binding: RestoreManageFragmentBinding? = null
    /**
     * Throws if read while _binding is null, so it may only be used between onCreateDialog and
     * onDestroyView.
     */
    private val binding
        get() = _binding!!
    private var billingViewModel: BillingViewModel? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        _binding = RestoreManageFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        // Scoped to the host activity, so it shares one BillingViewModel instance with that
        // activity. If no activity is attached, it stays null and restore does nothing.
        activity?.let { billingViewModel = ViewModelProvider(it)[BillingViewModel::class.java] }

        binding.restoreButton.setOnClickListener {
            billingViewModel?.queryPurchases()
            // Dismisses 1200 ms after the query starts, whether or not the query has finished. The
            // dialog is looked up when the delay ends, so the null-safe call covers the case where
            // it is already gone.
            Handler(Looper.getMainLooper()).postDelayed({
                dialog?.dismiss()
            }, 1200)
        }

        binding.manageButton.setOnClickListener {
            activity?.let { a -> openUrl(getSubscriptionMaintenanceUrl(), a) }
        }

        builder.setView(view)

        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the inflated views are not kept after the view is destroyed.
        _binding = null
    }

}
