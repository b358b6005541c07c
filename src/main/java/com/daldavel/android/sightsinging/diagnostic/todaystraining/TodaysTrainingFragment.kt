/*
 * Builds the today's-training dialog from setting.trainingData. It shows a one-row horizontal list
 * of steps, a plan/stage/days line, the progress percentage, and either the challenge and later
 * buttons or the completed view. The texts are set once, in onCreateDialog. onResume only
 * refreshes the step cells. Challenge dismisses the dialog and then notifies callbacks; info opens
 * TrainingStatusFragment on the activity's fragment manager.
 */
package com.daldavel.android.sightsinging.diagnostic.todaystraining

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.TodaysTrainingFragmentBinding
import com.daldavel.android.sightsinging.diagnostic.trainingstatus.TrainingStatusFragment
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.setting

/**
 * Fragment tag used when showing TrainingStatusFragment.
 */
private const val DIALOG_TRAINING_STATUS = "DialogTrainingStatus"

class TodaysTrainingFragment : DialogFragment() {

    private var _binding: TodaysTrainingFragmentBinding? = null
    private val binding get() = _binding!!

    private lateinit var todaysTrainingRecyclerView: RecyclerView

    /**
     * Set by the host; when null, challenge only dismisses the dialog.
     */
    var callbacks: Callbacks? = null

    interface Callbacks {
        fun onTodaysTrainingStarted()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        _binding = TodaysTrainingFragmentBinding.inflate(LayoutInflater.from(requireContext()))
        val rootView = binding.root

        val trainingData = setting.trainingData

        todaysTrainingRecyclerView = binding.todaysTrainingRecyclerView
        // One span laid out horizontally keeps all steps in a single scrolling row.
        todaysTrainingRecyclerView.layoutManager = StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL)
        val adapter = TodaysTrainingAdapter(trainingData)
        todaysTrainingRecyclerView.adapter = adapter

        // Days remaining in the 7-day training week, counting today
        val leftDays = trainingRequiredDaysOnStage - trainingData.day + 1
        // The singular format is used only when leftDays is exactly 1. For example, with 7
        // required days, day 7 gives 1 and day 5 gives 3.
        val todaysTrainingDataFormat =
                if (leftDays == 1) {
                    getString(R.string.todays_training_data_single)
                } else {
                    getString(R.string.todays_training_data)
                }

        val dataView = binding.dataView
        val percentView = binding.percentView
        val percentMessageView = binding.percentMessageView
        val infoButton = binding.infoButton
        val challengeButton = binding.challengeButton
        val laterButton = binding.laterButton
        val buttonsLayout = binding.buttonsLayout
        val completedView = binding.completedView

        // Arguments must match the format's order: plan name, 1-based stage, total stages, days
        // left. Stage 0 of 4 shows as stage 1.
        dataView.text =
                String.format(
                        todaysTrainingDataFormat,
                        trainingData.planName,
                        trainingData.stage + 1,
                        trainingData.totalStageCount,
                        leftDays
                )
        // Only exactly 100.0 drops the decimal. Otherwise one decimal is shown in the default
        // locale: 12.34 shows "12.3%", and 99.99 rounds to "100.0%".
        percentView.text =
                if (trainingData.progressPercentage == 100.0) {
                    "100%"
                } else {
                    String.format("%.1f%%", trainingData.progressPercentage)
                }

        val language = getLanguage(requireContext())

        // Japanese text is 2sp smaller on both views.
        if (language == "ja") {
            dataView.textSize = 13.0f
            percentMessageView.textSize = 12.0f
        } else {
            dataView.textSize = 15.0f
            percentMessageView.textSize = 14.0f
        }

        infoButton.setOnClickListener {
            // A host that is not a FragmentActivity makes this cast throw. A null context yields
            // no manager, so nothing is shown.
            val fragmentManager = (context as FragmentActivity?)?.supportFragmentManager
            val trainingStatusFragment = TrainingStatusFragment()
            if (fragmentManager != null) {
                trainingStatusFragment.show(fragmentManager, DIALOG_TRAINING_STATUS)
            }
        }

        challengeButton.setOnClickListener {
            // Dismisses first, so the host starts training with the dialog already closing.
            dialog?.dismiss()
            callbacks?.onTodaysTrainingStarted()
        }

        laterButton.setOnClickListener {
            dialog?.dismiss()
        }

        val todayCompleted = trainingData.isTodayCompleted

        // A completed day hides the buttons, so training cannot be started again from here.
        if (todayCompleted) {
            buttonsLayout.visibility = View.GONE
            completedView.visibility = View.VISIBLE
        } else {
            buttonsLayout.visibility = View.VISIBLE
            completedView.visibility = View.GONE
        }

        builder.setView(rootView)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        // Tapping outside closes the dialog just as later does.
        alertDialog.setCanceledOnTouchOutside(true)
        return alertDialog
    }

    override fun onResume() {
        super.onResume()

        // onCreateDialog has set the lateinit list by now. Re-binding every cell redraws the stars
        // and borders.
        todaysTrainingRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the binding; binding throws if read after this.
        _binding = null
    }
}
