package com.daldavel.android.sightsinging.libraries.barchart.data

/**
 * The value range of a chart's axis: min sits on the axis and max at the top of the chart.
 */
data class Scale(val min: Float, val max: Float)
