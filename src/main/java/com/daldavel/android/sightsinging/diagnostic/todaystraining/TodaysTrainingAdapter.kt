/*
 * Draws one cell per training step, with a star and a bordered background. A done step gets a
 * filled yellow star; any other step gets an outlined tertiary-colour star. Only the cell for the
 * current step gets a yellow border. setupColors, called from onCreateViewHolder, caches colours
 * in fields that onBindViewHolder reads. Subclasses can swap the layout and override
 * getCellBackgroundBorderWidth.
 */
package com.daldavel.android.sightsinging.diagnostic.todaystraining

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.widget.StrokedTextView

open class TodaysTrainingAdapter(
    aTrainingData: TrainingData
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var trainingData: TrainingData = aTrainingData
    /**
     * Holds -1 until setupColors runs; binding depends on a holder having been created first.
     */
    private var royalYellowColor = -1
    private var primaryColor = -1
    private var tertiaryColor = -1
    private var tertiaryColorWithAlpha = -1

    /**
     * Looks up the star and background views once for each inflated cell, not on every bind.
     */
    inner class TodaysTrainingCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val starStrokeView: StrokedTextView =
            itemView.findViewById(R.id.star_stroke_view)
        val todaysTrainingCellBackgroundView: View =
            itemView.findViewById(R.id.todays_training_cell_background_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.todays_training_cell, parent, false)

        // Colours are resolved again from the parent's context each time a holder is created.
        setupColors(parent)

        return TodaysTrainingCellHolder(view)
    }

    protected fun setupColors(parent: ViewGroup) {
        royalYellowColor = ContextCompat.getColor(parent.context, R.color.royalYellowColor)
        primaryColor = ContextCompat.getColor(parent.context, R.color.colorPrimary)
        tertiaryColor = ContextCompat.getColor(parent.context, R.color.iosColorTertiary)
        // The result of getColorWithAlpha at 0.2 is the border for every cell that is not the
        // current step.
        tertiaryColorWithAlpha = getColorWithAlpha(parent.context, R.color.iosColorTertiary, 0.2)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because both this class and its subclass only create
        // TodaysTrainingCellHolder.
        val todaysTrainingCellHolder = holder as TodaysTrainingCellHolder

        trainingData.let {
            // Both branches set all three star properties, because recycled holders keep values
            // from their last bind.
            if (it.isNthStepDone(position)) {
                todaysTrainingCellHolder.starStrokeView.alpha = 1.0f
                todaysTrainingCellHolder.starStrokeView.strokeColor = royalYellowColor
                todaysTrainingCellHolder.starStrokeView.fillColor = royalYellowColor
            } else {
                todaysTrainingCellHolder.starStrokeView.alpha = 1.0f
                todaysTrainingCellHolder.starStrokeView.strokeColor = tertiaryColor
                todaysTrainingCellHolder.starStrokeView.fillColor = Color.TRANSPARENT
            }

            // Positions are 0-based. With step 2, only the third cell gets the yellow border.
            val borderColor = when (it.step == position) {
                true -> royalYellowColor
                false -> tertiaryColorWithAlpha
            }

            // The width is in dp and converted to pixels on each bind: 2dp here, 1dp in the small
            // adapter.
            val backgroundBorderWidthPx = convertDipToPx(getCellBackgroundBorderWidth()).toInt()
            // The cell layout's background must be a GradientDrawable; any other drawable makes
            // this cast throw.
            val drawable = todaysTrainingCellHolder.todaysTrainingCellBackgroundView.background
                    as GradientDrawable
            drawable.setStroke(backgroundBorderWidthPx, borderColor)
        }
    }

    protected open fun getCellBackgroundBorderWidth(): Float {
        return 2.0f
    }

    override fun getItemCount(): Int {
        // The count comes from trainingStepsCount, not from trainingData.
        return trainingStepsCount
    }
}
