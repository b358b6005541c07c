/*
 * Shows a diagnostic report in a dialog with one swipeable page per stage and a row of dot
 * indicators beneath the pager. onCreateDialog reads the report and flags from the newInstance
 * arguments on first creation, or from saved state after recreation, and builds the whole view
 * there; onCreateView only returns that view. onPageSelected keeps currentPosition and the
 * indicator images in step, and onSaveInstanceState writes this state back so a recreated dialog
 * reopens on the same page. In overwrite mode an alert is posted shortly after the dialog is
 * built, and the host learns of closing or overwriting through Callbacks.
 */
package com.daldavel.android.sightsinging.diagnostic.report

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.DiagnosticReportFragmentBinding
import com.daldavel.android.sightsinging.diagnostic.displayOverwriteReportAlert
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticReportData
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticReportDisplayName
import com.daldavel.android.sightsinging.getLanguage

/**
 * Argument keys written by newInstance; the BUNDLE_KEY_ constants below are separate keys used
 * only for saved instance state.
 */
private const val ARG_DIAGNOSTIC_REPORT = "diagnosticReport"
private const val ARG_WITH_TITLE_MESSAGE = "withTitleMessage"
private const val ARG_IS_OVERWRITE_MODE = "isOverwriteMode"
const val BUNDLE_KEY_DIAGNOSTIC_REPORT = "bundleKeyDiagnosticReport"
const val BUNDLE_KEY_CURRENT_POSITION = "bundleKeyCurrentPosition"
const val BUNDLE_KEY_WITH_TITLE_MESSAGE = "bundleKeyWithTitleMessage"
const val BUNDLE_KEY_IS_OVERWRITE_MODE = "bundleKeyIsOverwriteMode"
const val BUNDLE_KEY_SHOWING_OVERWRITE_ALERT = "bundleKeyShowingOverwriteAlert"

class DiagnosticReportFragment : DialogFragment(), OnPageChangeListener {

    /**
     * Implemented by the host and assigned to callbacks; the fragment never sets it, so while
     * callbacks is null, closing and overwriting are not reported.
     */
    interface Callbacks {
        fun onDiagnosticReportClosed()
        fun onDiagnosticReportOverwrite(diagnosticReport: DiagnosticReport)
    }

    /**
     * Set in onCreateDialog and cleared in onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: DiagnosticReportFragmentBinding? = null
    private val binding: DiagnosticReportFragmentBinding
        get() = _binding!!

    /**
     * One image per stage in stage order, so an indicator's index matches its pager position.
     */
    private val indicatorList: MutableList<ImageView> = mutableListOf()
    private lateinit var customView: View
    var callbacks: Callbacks? = null
    private var currentPosition: Int = 0
    lateinit var diagnosticReport: DiagnosticReport
    private var withTitleMessage = false
    private var isOverwriteMode: Boolean = false
    private lateinit var titleView: TextView
    private lateinit var nameView: TextView
    private lateinit var closeButton: Button
    /**
     * Starts true so the overwrite alert shows on first creation; either alert button sets it
     * false, and it is saved so a recreated dialog does not show the alert again.
     */
    var showingOverwriteAlert: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No saved state means first creation, so values come from the arguments while
        // currentPosition stays 0 and showingOverwriteAlert stays true.
        if (savedInstanceState == null) {
            // A missing key falls back to NONE's value; the !! throws if fromInt returns null for
            // the stored int.
            diagnosticReport = DiagnosticReport.fromInt(
                arguments?.getInt(ARG_DIAGNOSTIC_REPORT, DiagnosticReport.NONE.value)
            )!!
            withTitleMessage = arguments?.getBoolean(ARG_WITH_TITLE_MESSAGE)!!
            isOverwriteMode = arguments?.getBoolean(ARG_IS_OVERWRITE_MODE)!!
        } else {
            diagnosticReport = DiagnosticReport.fromInt(
                savedInstanceState.getInt(BUNDLE_KEY_DIAGNOSTIC_REPORT)
            )!!
            currentPosition = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_POSITION)
            withTitleMessage = savedInstanceState.getBoolean(BUNDLE_KEY_WITH_TITLE_MESSAGE)
            isOverwriteMode = savedInstanceState.getBoolean(BUNDLE_KEY_IS_OVERWRITE_MODE)
            showingOverwriteAlert = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_OVERWRITE_ALERT)
        }

        // Inflated here so the views exist while the dialog is built; onCreateView later returns
        // this same root.
        _binding = DiagnosticReportFragmentBinding.inflate(LayoutInflater.from(context))
        customView = binding.root

        val context = requireContext()
        val diagnosticReportData = getDiagnosticReportData(diagnosticReport, context)

        titleView = binding.title
        titleView.text = when (withTitleMessage) {
            true -> getString(R.string.diagnostic_report_name_title)
            false -> ""
        }

        nameView = binding.name
        nameView.text = getDiagnosticReportDisplayName(diagnosticReportData, context)

        // The adapter requires an ArrayList, so this cast throws ClassCastException if stages is
        // some other List type.
        val stageContents = diagnosticReportData.stages as ArrayList<StageContent>
        val viewPager = binding.viewPager
        viewPager.adapter = DiagnosticReportPagerAdapter(
            childFragmentManager, stageContents
        )
        viewPager.addOnPageChangeListener(this)

        // Any onPageSelected call triggered here comes before the indicators exist, so its size
        // check skips it; the explicit call after the loop applies the highlight.
        viewPager.currentItem = currentPosition

        val indicatorContainer = binding.indicatorContainer

        // Inflated without attaching so that addView adds each indicator exactly once.
        for (i in stageContents.indices) {
            val indicator = LayoutInflater.from(context)
                .inflate(
                    R.layout.page_indicator,
                    indicatorContainer,
                    false
                ) as ImageView

            indicatorList.add(i, indicator)
            indicatorContainer.addView(indicator)
        }

        closeButton = binding.closeButton
        // Dismisses the dialog before telling the host it was closed.
        closeButton.setOnClickListener {
            dialog?.dismiss()
            callbacks?.onDiagnosticReportClosed()
        }
        // A Japanese locale gets a smaller close-button text size, 16 instead of 18.
        when (getLanguage(requireContext())) {
            "ja" -> closeButton.textSize = 16f
            else -> closeButton.textSize = 18f
        }

        // Highlights the indicator for the initial or restored page now that all indicators exist.
        onPageSelected(currentPosition)

        return Dialog(context).also {
            it.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
            // Touches outside the dialog do not dismiss it.
            it.setCanceledOnTouchOutside(false)
            // The alert is posted only in overwrite mode and only while no alert button has been
            // pressed, including before a recreation; the close button stays disabled until the
            // alert is displayed.
            if (isOverwriteMode && showingOverwriteAlert) {
                closeButton.isEnabled = false

                // Runs on the main thread 100 ms later instead of during onCreateDialog.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        displayOverwriteReportAlert(
                            context = context,
                            callbackOnOverwriteButton = {
                                showingOverwriteAlert = false
                                callbacks?.onDiagnosticReportOverwrite(diagnosticReport)
                            },
                            callbackOnCancelButton = {
                                showingOverwriteAlert = false
                            }
                        )
                        // Re-enabled as soon as the alert is displayed, not when it is answered.
                        closeButton.isEnabled = true
                    },
                    100
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the view built in onCreateDialog; nothing is inflated again here.
        return customView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed views are not retained.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the keys that onCreateDialog's saved-state branch reads back.
        outState.putInt(BUNDLE_KEY_DIAGNOSTIC_REPORT, diagnosticReport.value)
        outState.putInt(BUNDLE_KEY_CURRENT_POSITION, currentPosition)
        outState.putBoolean(BUNDLE_KEY_WITH_TITLE_MESSAGE, withTitleMessage)
        outState.putBoolean(BUNDLE_KEY_IS_OVERWRITE_MODE, isOverwriteMode)
        outState.putBoolean(BUNDLE_KEY_SHOWING_OVERWRITE_ALERT, showingOverwriteAlert)
    }

    companion object {
        /**
         * Stores the report as its int value plus the two flags in arguments, which are kept
         * across fragment recreation.
         */
        fun newInstance(
            diagnosticReport: DiagnosticReport,
            withTitleMessage: Boolean,
            isOverwriteMode: Boolean
        ): DiagnosticReportFragment {
            val args = Bundle().apply {
                putInt(ARG_DIAGNOSTIC_REPORT, diagnosticReport.value)
                putBoolean(ARG_WITH_TITLE_MESSAGE, withTitleMessage)
                putBoolean(ARG_IS_OVERWRITE_MODE, isOverwriteMode)
            }
            return DiagnosticReportFragment().apply {
                arguments = args
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Do nothing.
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Do nothing.
    }

    /**
     * Resets every indicator to unselected, then marks the one at position; for example, position
     * 2 of 4 leaves indices 0, 1 and 3 unselected. With no indicators nothing changes, including
     * currentPosition.
     */
    override fun onPageSelected(position: Int) {
        if (0 < indicatorList.size) {
            indicatorList.forEach { it.setImageResource(R.drawable.page_indicator_unselected) }
            indicatorList[position].setImageResource(R.drawable.page_indicator_selected)
            currentPosition = position
        }
    }
}
