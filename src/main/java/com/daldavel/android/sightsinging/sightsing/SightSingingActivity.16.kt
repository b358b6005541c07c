package com.daldavel.android.sightsinging.sightsing

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.daldavel.android.sightsinging.Effects
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ScoreCategory
import com.daldavel.android.sightsinging.Swipe
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.festivalSound
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.libraries.konfetti.KonfettiView
import com.daldavel.android.sightsinging.libraries.konfetti.models.Shape
import com.daldavel.android.sightsinging.libraries.konfetti.models.Size
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.steps.getItemCountWithCourse
import com.daldavel.android.sightsinging.steps.getScoreCategory
import com.daldavel.android.sightsinging.steps.getScorePassMarkWithCourse

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks
{

    private lateinit var nextButton: Button
    private lateinit var prevItemButton: ImageButton
    private lateinit var nextItemButton: ImageButton
    private lateinit var swipeGestureDetector: GestureDetectorCompat
    private lateinit var levelAverageScoreLabel: TextView
    private lateinit var levelAverageScoreTitleLabel: TextView
    private lateinit var levelPassMarkScoreTitleLabel: TextView

    private fun updateStepsCourseLevelData() {
        // A steps course must already be selected, or this throws.
        val course = setting.stepsCourse!!
        val level = setting.stepsCourseLevelId
        val item = setting.stepsCourseItemId
        val lm = setting.levelManager

        //Update font size on each view
        val textSize = if (getLanguage(applicationContext) == "ja") {
            11f
        } else {
            13f
        }

        levelAverageScoreTitleLabel.textSize = textSize
        levelPassMarkScoreTitleLabel.textSize = textSize
        levelAverageScoreLabel.textSize = textSize

        //Update titles
        val recordedHighScore = lm.getRecordedScoreWithCourse(course, level, item)
        val title = resources.getString(R.string.level_average_score_title_label_on_the_main_section,
            if (recordedHighScore >= 0) {
                recordedHighScore.toString()
            } else {
                "-----"
            })
        levelAverageScoreTitleLabel.text = title

        val currentLevelPassMarkScore = getScorePassMarkWithCourse(course, level)
        val label = resources.getString(R.string.level_pass_mark_score_title_label_on_the_main_section, currentLevelPassMarkScore)
        levelPassMarkScoreTitleLabel.text = label

        //Update average score
        levelAverageScoreLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))

        var averageScoreAsString: String
        val answered = lm.getTakenItemsCountWithCourse(course, level)
        // The average is only read when at least one item has been taken, which is what the
        // non-null assertion below relies on.
        if (answered > 0) {
            val averageScore = lm.getAverageScoreWithCourse(course, level)!!
            // 100.0 prints as "100.0", and other values are rounded to one decimal, e.g. 87.46
            // becomes "87.5".
            averageScoreAsString = if (averageScore == 100.0) {
                averageScore.toString()
            } else {
                String.format("%.1f", averageScore)
            }

            // Update the text color when all the items are finished.
            val allFinished = (answered == getItemCountWithCourse(course))
            // The green, yellow or red score colour is used only once every item in the course has
            // been taken.
            if (allFinished) {
                val color = when (getScoreCategory(averageScore, course, level)) {
                    ScoreCategory.GREEN -> R.color.greenColor
                    ScoreCategory.YELLOW -> R.color.yellowColor
                    ScoreCategory.RED -> R.color.redColor
                }

                levelAverageScoreLabel.setTextColor(ContextCompat.getColor(applicationContext, color))
            }
        } else {
            averageScoreAsString = "-------"
        }

        levelAverageScoreLabel.text = averageScoreAsString
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any exception from the gesture detector is dropped and the event falls through to the
        // default handling.
        try {
            if (swipeGestureDetector.onTouchEvent(event)) {
                return true
            }
        } catch (ex: Exception) {
            //Ignore
        }

        return super.onTouchEvent(event)
    }

    // Always reports the swipe as handled, even when swiping is off or no button is usable. The
    // next-item button is preferred over the next button.
    override fun swipedLeft(): Boolean {
        if (setting.swipe == Swipe.ON) {
            if (nextItemButton.visibility == View.VISIBLE && nextItemButton.isEnabled) {
                nextItemButtonClicked()
            } else if (nextButton.visibility == View.VISIBLE && nextButton.isEnabled) {
                nextButtonClicked()
            }
        }
        return true
    }

    override fun swipedRight(): Boolean {
        if (setting.swipe == Swipe.ON) {
            if (prevItemButton.visibility == View.VISIBLE && prevItemButton.isEnabled) {
                prevItemButtonClicked()
            }
        }
        return true
    }

    private fun festivalize() {
        if (setting.effects == Effects.ON) {
            // Captured by both the skip button's click listener and the delayed removal, so
            // whichever runs first marks the views as gone.
            var isFestivalViewRemoved = false

            val constraintLayout = binding.root
            val constraintSet = ConstraintSet()

            //Create a KonfettiView
            val konfettiView = KonfettiView(this)
            konfettiView.id = View.generateViewId()
            konfettiView.isSoundEffectsEnabled = false    // Disable the default sound, then play a sound from this app.
            konfettiView.setOnClickListener {  }        // Swallow clicks so they don't reach the views underneath.

            constraintLayout.addView(konfettiView)

            //Create a button
            val skipEffectButton = Button(applicationContext)
            skipEffectButton.id = View.generateViewId()
            skipEffectButton.text = getString(R.string.skip_effect_button_text)
            skipEffectButton.textSize = 14.0F
            skipEffectButton.background = AppCompatResources.getDrawable(applicationContext, R.drawable.primary_color_button_background)
            skipEffectButton.isAllCaps = false
            skipEffectButton.setTextColor(Color.WHITE)
            skipEffectButton.setOnClickListener {
                constraintLayout.removeView(konfettiView)
                constraintLayout.removeView(skipEffectButton)
                isFestivalViewRemoved = true
            }

            // Added after the confetti view so it is drawn above it and still gets clicks, while
            // the confetti view swallows clicks elsewhere.
            constraintLayout.addView(skipEffectButton)


            // Both views must already be children when the set is cloned and applied, so their
            // generated ids can be constrained.
            constraintSet.clone(constraintLayout)

            //Connect a KonfettView to the root view.
            constraintSet.connect(konfettiView.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP, 0)
            constraintSet.connect(konfettiView.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(konfettiView.id, ConstraintSet.LEFT, constraintLayout.id, ConstraintSet.LEFT, 0)
            constraintSet.connect(konfettiView.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, 0)

            //Connect a button to the root view.
            constraintSet.connect(skipEffectButton.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM, convertDipToPx(10.0f).toInt())
            constraintSet.connect(skipEffectButton.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, convertDipToPx(10.0f).toInt())

            //Apply the change
            constraintSet.applyTo(constraintLayout)

            //Stream square particles in three colors from just above the top edge.
            konfettiView.build()
                .addColors(getColorWithAlpha(applicationContext, R.color.lightGreenColor,0.5), getColorWithAlpha(applicationContext, R.color.lightYellowColor, 0.5), getColorWithAlpha(applicationContext, R.color.pinkColor, 0.5))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 2f)
                .setMaxAcceleration(1.1f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square)
                .addSizes(Size(10, 5f))
                .setPosition(-50f, constraintLayout.width + 50f, -50f, -50f )
                .streamFor(50, 3000L)

            //Play a "complete" sound on top of a sweet effect.
            Handler(Looper.getMainLooper()).postDelayed( {
                festivalSound()
            }, 500L )

            // Hide confetti after a while.
            Handler(Looper.getMainLooper()).postDelayed( {
                // The skip button may already have removed both views. This flag keeps the timer
                // from removing them a second time.
                if (!isFestivalViewRemoved) {
                    constraintLayout.removeView(konfettiView)
                    constraintLayout.removeView(skipEffectButton)
                }
            }, 5000L )
        }
    }
}
