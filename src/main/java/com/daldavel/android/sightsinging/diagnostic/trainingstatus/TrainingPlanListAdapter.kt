/*
 * Shows every training plan as a named cell, optionally highlighting one preselected plan and,
 * when clickable, opening its diagnostic report dialog on tap. Plan names and theme colors are
 * resolved inside onCreateViewHolder and cached in fields, so onBindViewHolder depends on at least
 * one holder having been created first; RecyclerView always creates a holder before binding it. A
 * tap runs a highlight animation, shows the dialog, then calls animateCellBackgroundAfterClick.
 */
package com.daldavel.android.sightsinging.diagnostic.trainingstatus

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticReportData
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.diagnostic.trainingplanlist.getTrainingPlanList
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.steps.animateCellBackgroundAfterClick

private const val DIALOG_DIAGNOSTIC_REPORT = "DialogDiagnosticReport"

/**
 * clickable decides whether bound cells get a click listener at all; preselectedPlanIndex is
 * compared against adapter positions, so null or an out-of-range index highlights nothing.
 */
class TrainingPlanListAdapter(
	private val clickable: Boolean,
	private val preselectedPlanIndex: Int?
)
: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	val planList = getTrainingPlanList()
	/**
	 * Parallel to planList: index i holds the display name of planList[i], and it stays all null
	 * until the first onCreateViewHolder.
	 */
	private val planNameList = arrayOfNulls<String>(planList.size)
	/**
	 * -1 only marks "not yet resolved"; setupColors overwrites all three before any bind can read
	 * them.
	 */
	private var lightGreenColor = -1
	private var tertiaryColor = -1
	private var tertiaryColorWithAlpha = -1

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(R.layout.training_plan_list_cell, parent, false)
		// Colors and names are re-resolved on every holder creation from the parent's context, so
		// they follow that context's current resources.
		setupColors(parent)
		planList.forEachIndexed { index, plan ->
			planNameList[index] = getDiagnosticReportData(plan, parent.context).name
		}
		return TrainingPlanListCellHolder(view)
	}

	private fun setupColors(parent: ViewGroup) {
		lightGreenColor = ContextCompat.getColor(parent.context, R.color.lightGreenColor)
		tertiaryColor = ContextCompat.getColor(parent.context, R.color.iosColorTertiary)
		tertiaryColorWithAlpha = getColorWithAlpha(parent.context, R.color.iosColorTertiary, 0.5)
	}

	override fun getItemCount(): Int {
		return planList.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as TrainingPlanListCellHolder
		holder.nameView.text = planNameList[position]
		// The cast assumes the cell layout's background is a GradientDrawable; setStroke and the
		// click animation both need it.
		val drawable = holder.trainingPlanListCellBackgroundView.background as GradientDrawable

		// Position 2 with preselectedPlanIndex 2 gets green bold text and a 2.5 dp green stroke;
		// every other cell gets tertiary text and a thinner 1.5 dp stroke at half alpha.
		if (preselectedPlanIndex != null && position == preselectedPlanIndex) {
			holder.nameView.setTextColor(lightGreenColor)
			holder.nameView.typeface = Typeface.DEFAULT_BOLD
			drawable.setStroke(convertDipToPx(2.5f).toInt(), lightGreenColor)
		} else {
			holder.nameView.setTextColor(tertiaryColor)
			holder.nameView.typeface = Typeface.DEFAULT
			drawable.setStroke(convertDipToPx(1.5f).toInt(), tertiaryColorWithAlpha)
		}

		if (clickable) {
			// The lambda captures the position passed to this bind, so the report opened is the
			// plan bound at that time.
			holder.trainingPlanListCellBackgroundView.setOnClickListener {
				val context = holder.trainingPlanListCellBackgroundView.context
				val background = holder.trainingPlanListCellBackgroundView.background as GradientDrawable
				handleMenuOptionClick(context, background) {
					val report = planList[position]
					val activity = (context as FragmentActivity?)
					val supportFragmentManager = activity?.supportFragmentManager
					val dialog = DiagnosticReportFragment.newInstance(report, false, false)
					// The dialog is shown only when a fragment manager was found; otherwise the
					// tap just animates.
					if (supportFragmentManager != null) {
						dialog.show(supportFragmentManager, DIALOG_DIAGNOSTIC_REPORT)
					}
				}
			}
		}
	}

	/**
	 * Order matters: the cell is tinted first, the work runs in between, then the after-click
	 * animation is started.
	 */
	private fun handleMenuOptionClick(context: Context, background: GradientDrawable, funcToExecute: () -> Unit) {
		animateCellBackgroundOnClick(context, background)
		funcToExecute()
		animateCellBackgroundAfterClick(context, background)
	}

	private fun animateCellBackgroundOnClick(context: Context, background: GradientDrawable) {
		val startColor = ContextCompat.getColor(context, R.color.backgroundColor)
		val endColor = getColorWithAlpha(context, R.color.lightYellowColor, 0.7)
		// Animates the drawable's "color" property from the background color to light yellow at
		// 70% alpha over 100 ms.
		ObjectAnimator.ofObject(background, "color", ArgbEvaluator(), startColor, endColor)
			.setDuration(100L)
			.start()
	}

	inner class TrainingPlanListCellHolder(view: View): RecyclerView.ViewHolder(view) {
		val nameView: TextView = itemView.findViewById(R.id.name_label)
		val trainingPlanListCellBackgroundView: View = itemView.findViewById(R.id.training_plan_list_cell_background_view)
	}

}
