/*
 * Shows a dialog that pages through CONTENT_SLIDE_COUNT intro slides in a ViewPager, with one page
 * indicator per slide and an OK button, and that does not close on outside touches. onCreateDialog
 * builds everything: it restores page and button state, applies the hide-until-last-page argument,
 * resolves each slide's resources by name, and wires the adapter and this fragment as page
 * listener. onCreateView then only returns the view built there. onPageSelected moves the selected
 * indicator and reveals the button on the last page. The page and button state survive recreation
 * through onSaveInstanceState.
 */
package com.daldavel.android.sightsinging.popups.introduction

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.IntroFragmentBinding
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.storeSetting

class IntroFragment : DialogFragment(), ViewPager.OnPageChangeListener {

    private var _binding: IntroFragmentBinding? = null
    private val binding get() = _binding!!

    private lateinit var customView: View
    private val indicatorList: MutableList<ImageView> = mutableListOf()
    private var currentPosition: Int = 0
    private var isOkButtonVisible = false
    private lateinit var okButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Depends on onCreateDialog having set customView, which DialogFragment calls before
        // onCreateView.
        return customView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.let {
            currentPosition = it.getInt(BUNDLE_KEY_CURRENT_POSITION)
            isOkButtonVisible = it.getBoolean(BUNDLE_KEY_IS_OK_BUTTON_VISIBLE)
        }
        val arguments = arguments
        if (arguments != null) {
            // Defaults to true, so the button stays hidden until the last page. Passing false
            // shows it from the start, even over a restored false.
            val hideButtonUntilLastPage = arguments.getBoolean(ARG_HIDE_BUTTON_UNTIL_LAST_PAGE, true)
            if (!hideButtonUntilLastPage) {
                isOkButtonVisible = true
            }
        }
        _binding = IntroFragmentBinding.inflate(LayoutInflater.from(context))
        customView = binding.root
        val introContents = arrayListOf<IntroContent>()
        val language = getLanguage(requireContext())
        // Japanese picks the alternate image set, e.g. slide 3 resolves to intro_jp_3 instead of
        // intro_3; description string names are the same for every language.
        val contentDrawableIdBase = if (language == "ja") {
            "${CONTENT_DRAWABLE_ID_BASE}jp_"
        } else {
            CONTENT_DRAWABLE_ID_BASE
        }
        // Slide images and descriptions are resolved by resource name
        for (i in 0 until CONTENT_SLIDE_COUNT) {
            val contentDrawableName = "${contentDrawableIdBase}${i}"
            // getIdentifier returns 0 when no resource has that name.
            val drawableId = resources.getIdentifier(contentDrawableName, "drawable", activity?.packageName)
            val contentDescriptionStringName = "${CONTENT_DESCRIPTION_STRING_ID_BASE}${i}"
            val descriptionStringId =
                resources.getIdentifier(contentDescriptionStringName, "string", activity?.packageName)
            introContents.add(IntroContent(drawableId, descriptionStringId))
        }

        val viewPager = binding.viewPager
        val pagerAdapter = IntroPagerAdapter(childFragmentManager, introContents)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(this)
        // Set after the adapter is attached, so the restored position falls within the page range.
        viewPager.currentItem = currentPosition

        val indicatorContainer = binding.indicatorContainer
        for (i in introContents.indices) {
            val view = LayoutInflater.from(context).inflate(R.layout.page_indicator, indicatorContainer, false)
            // Indicator index i matches page position i, which onPageSelected relies on.
            indicatorList.add(i, view as ImageView)
            indicatorContainer.addView(view)
        }

        okButton = binding.okButton
        okButton.setOnClickListener {
            val setting = getSetting()
            // Persists the flag only the first time, so later dismissals skip the store.
            if (!setting.isIntroAlreadyDisplayed) {
                setting.isIntroAlreadyDisplayed = true
                storeSetting(requireContext())
            }
            dialog?.dismiss()
        }
        updateOkButton()
        // Marks the indicator for the restored page. If that page is the last one, the button is
        // also revealed.
        onPageSelected(currentPosition)

        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        // The dialog can't be closed by tapping outside it, so the OK button is the way out.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    private fun updateOkButton() {
        okButton.visibility = if (isOkButtonVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BUNDLE_KEY_CURRENT_POSITION, currentPosition)
        outState.putBoolean(BUNDLE_KEY_IS_OK_BUTTON_VISIBLE, isOkButtonVisible)
    }

    override fun onPageSelected(position: Int) {
        // Guards against calls that arrive before the indicators exist, such as any fired while
        // currentItem is set above.
        if (indicatorList.isEmpty()) {
            return
        }
        indicatorList.forEach {
            it.setImageResource(R.drawable.page_indicator_unselected)
        }
        indicatorList[position].setImageResource(R.drawable.page_indicator_selected)
        currentPosition = position
        // With 14 slides this is position 13; once reached, the button stays visible even when
        // paging back.
        if (position == indicatorList.size - 1) {
            isOkButtonVisible = true
            updateOkButton()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    companion object {
        fun newInstance(hideButtonUntilLastPage: Boolean): IntroFragment = IntroFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_HIDE_BUTTON_UNTIL_LAST_PAGE, hideButtonUntilLastPage)
            }
        }
    }
}

/**
 * Slide resource names run from suffix 0 to 13.
 */
const val CONTENT_SLIDE_COUNT = 14
const val CONTENT_DRAWABLE_ID_BASE = "intro_"
const val CONTENT_DESCRIPTION_STRING_ID_BASE = "intro_content_description_"
const val ARG_HIDE_BUTTON_UNTIL_LAST_PAGE = "hideButtonUntilLastPage"
const val BUNDLE_KEY_CURRENT_POSITION = "currentPosition"
const val BUNDLE_KEY_IS_OK_BUTTON_VISIBLE = "isOkButtonVisible"
