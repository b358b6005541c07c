/*
 * Compact variant: it inflates todays_training_cell_small and uses 1dp borders. Star colours, the
 * current-step border and the item count stay as in the parent.
 */
package com.daldavel.android.sightsinging.diagnostic.todaystraining

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.R

class TodaysTrainingAdapterSmall(
    aTrainingData: TrainingData
) : TodaysTrainingAdapter(aTrainingData) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.todays_training_cell_small, parent, false)

        // Required, since binding reads the colours this sets.
        setupColors(parent)

        return TodaysTrainingCellHolder(view)
    }

    override fun getCellBackgroundBorderWidth(): Float {
        return 1.0f
    }
}
