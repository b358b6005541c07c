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
     * Valid only between onCreateDialog and onDestroyView. Reading it outside that span throws.
     */
    private val binding get() = _binding!!

    private lateinit var trainingPlanListRecyclerView: RecyclerView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val alertDialog = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(context)
        _binding = TrainingPlanFragmentBinding.inflate(inflater)

        val view = binding.root

        trainingPlanListRecyclerView = binding.trainingPlanListRecyclerView

        // A single horizontal row, so the plans sit side by side.
        trainingPlanListRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        trainingPlanListRecyclerView.adapter = TrainingPlanListAdapter(true, null)

        alertDialog.setView(view)
        val returnDialog = alertDialog.create()
        returnDialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        returnDialog.setCanceledOnTouchOutside(true)

        return returnDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop the binding so the views are not held after destruction.
        _binding = null
    }
}
