/*
 * Shows the training plans in a dialog. It inflates a view binding and gives its RecyclerView a
 * single horizontal row fed by TrainingPlanListAdapter. It then wraps the view in an AlertDialog
 * that has a bordered background and closes on a touch outside. The binding exists from
 * onCreateDialog until onDestroyView clears it.
 */
package com.daldavel.android.sightsinging.diagnostic.trainingplanlist

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.TrainingPlanFragmentBinding
import com.daldavel.android.sightsinging.diagnostic.trainingstatus.TrainingPlanListAdapter

class TrainingPlanFragment: DialogFragment() {

    private var _binding: TrainingPlanFragmentBinding? = null
    /**
     * Throws if used before onCreateDialog or after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var trainingPlanListRecyclerView: RecyclerView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val alertDialogBuilder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(context)
        _binding = TrainingPlanFragmentBinding.inflate(inflater)

        val view = binding.root

        trainingPlanListRecyclerView = binding.trainingPlanListRecyclerView

        // One span with horizontal orientation lays the items out as a single scrolling row.
        trainingPlanListRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        trainingPlanListRecyclerView.adapter = TrainingPlanListAdapter(true, null)

        alertDialogBuilder.setView(view)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        alertDialog.setCanceledOnTouchOutside(true)

        return alertDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
