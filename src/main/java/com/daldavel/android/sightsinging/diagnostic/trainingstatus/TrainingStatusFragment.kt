/*
 * Builds a dismissable alert dialog summarizing training progress: the plan list with the current
 * plan highlighted, the stage and day counters, a pie chart and a percentage. All values come from
 * the stored setting, read once when the dialog is created. The view binding lives from
 * onCreateDialog until onDestroyView clears it.
 */
package com.daldavel.android.sightsinging.diagnostic.trainingstatus

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.TrainingStatusFragmentBinding
import com.daldavel.android.sightsinging.diagnostic.todaystraining.convertDiagnosticReportForTraining
import com.daldavel.android.sightsinging.diagnostic.todaystraining.trainingRequiredDaysOnStage
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getSetting

class TrainingStatusFragment: DialogFragment() {
	private lateinit var trainingPlanListRecyclerView: RecyclerView

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val builder = AlertDialog.Builder(activity)
		_binding = TrainingStatusFragmentBinding.inflate(LayoutInflater.from(context))
		val view = binding.root

		val setting = getSetting()
		val report = convertDiagnosticReportForTraining(setting.diagnosticReport)
		val trainingData = setting.trainingData

		trainingPlanListRecyclerView = binding.trainingPlanListRecyclerView
		trainingPlanListRecyclerView.layoutManager = StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL)
		// Not clickable here, and report.value is 1-based while adapter positions are 0-based, so
		// value 1 highlights position 0.
		trainingPlanListRecyclerView.adapter = TrainingPlanListAdapter(
			clickable = false,
			preselectedPlanIndex = report.value - 1
		)

		val stageLabel = binding.stageLabel
		stageLabel.text = getString(
			R.string.stage_label_name,
			trainingData.stage + 1,
			trainingData.totalStageCount
		)

		val dayLabel = binding.dayLabel
		dayLabel.text = getString(R.string.day_label_name, trainingData.day, trainingRequiredDaysOnStage)

		val pieChartView = binding.pieChartView
		pieChartView.update(trainingData.progressPercentage.toFloat())

		val percentView = binding.percentView
		// Exactly 100.0 prints "100%"; anything else keeps one decimal, so 37.5 prints "37.5%" and
		// 99.96 rounds to "100.0%".
		percentView.text = if (trainingData.progressPercentage == 100.0) "100%" else "%.1f%%".format(trainingData.progressPercentage)

		val language = getLanguage(requireContext())
		// Japanese labels get a smaller text size than other languages.
		if (language == "ja") {
			stageLabel.textSize = 12.5f
			dayLabel.textSize = 12.5f
		} else {
			stageLabel.textSize = 15.0f
			dayLabel.textSize = 15.0f
		}

		builder.setView(view)
		val dialog = builder.create()
		dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
		dialog.setCanceledOnTouchOutside(true)
		return dialog
	}

	private var _binding: TrainingStatusFragmentBinding? = null

	/**
	 * Throws IllegalStateException if read while _binding is null, e.g. after onDestroyView.
	 */
	private val binding
		get() = checkNotNull(_binding)

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}
}
