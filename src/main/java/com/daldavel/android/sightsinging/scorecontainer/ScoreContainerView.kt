/*
 * Wraps a fixed score opening and a horizontally scrolling score, and drives them for a
 * sight-singing session in SightSingingActivity, whose binding supplies the views it works on.
 * initialize must run first, since it binds the lateinit views and touch listeners that the other
 * methods read. A run goes through runStartHelper, which slides the start helper across one bar,
 * then runScore, which scrolls the score at one bar per setting.secondPerBar seconds; both report
 * back to the activity when they end or are cancelled. Between runs, releasing a touch snaps the
 * scroll position to a bar boundary, and indicatorBarIndex keeps the bar the indicator stands on.
 * Lengths are worked out in dip and turned into pixels only when they are set on views.
 */
package com.daldavel.android.sightsinging.scorecontainer

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.IndicatorDisplay
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Syllable
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.convertPxToDip
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity

class ScoreContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private lateinit var sightSingingActivity: SightSingingActivity
    private lateinit var scoreBeginningView: ScoreBeginningView
    private lateinit var scrollView: HorizontalScrollView
    private lateinit var scrollContentView: ViewGroup
    private lateinit var scoreView: ScoreView
    private lateinit var startHelper: View

    /**
     * Zero-based bar at the left edge of the visible score. It is restored by initialize, set
     * whenever the scroll is snapped or a run starts, reset to 0 by resetScrollView and read by
     * restoreScrollViewPosition.
     */
    var indicatorBarIndex = 0

    private lateinit var doubleTapGestureDetector: GestureDetectorCompat
    private var runScoreAnimator: ObjectAnimator? = null
    private var runStartHelperAnimator: ObjectAnimator? = null
    /**
     * Labels added to scrollContentView by renderBarIndexLabels, kept so the next render can
     * remove them before adding new ones.
     */
    private val barIndexLabels = mutableListOf<TextView>()

    /**
     * onDoubleTap returns true while every other callback keeps the default false, so the
     * detector's onTouchEvent is true only on the event that completes a double tap; the touch
     * listeners use that as their double-tap test.
     */
    private class DoubleTapGestureListener: GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * barIndexLabels is empty on a first call, so clearing it here does not read scrollContentView
     * before it is assigned. savedIndicatorBarIndex only sets the field; the view scrolls there
     * when restoreScrollViewPosition runs.
     */
    fun initialize(aSightSingingActivity: SightSingingActivity, savedIndicatorBarIndex: Int) {
        sightSingingActivity = aSightSingingActivity
        initializeBarIndexLabels()

        scoreBeginningView = sightSingingActivity.binding.scoreBeginningView
        scrollView = sightSingingActivity.binding.scrollView
        scrollContentView = sightSingingActivity.binding.scrollContentView
        scoreView = sightSingingActivity.binding.scoreView
        startHelper = sightSingingActivity.binding.startHelper

        indicatorBarIndex = savedIndicatorBarIndex

        doubleTapGestureDetector = GestureDetectorCompat(context, DoubleTapGestureListener())
        setupOnTouchListeners()
    }

    /**
     * Draws clef, key and time signature in the fixed opening, then one label per bar, then the
     * notes; syllable visibility follows the activity's stored flag only when a syllable setting
     * is on.
     */
    fun renderScore(notes: List<Note>, key: Key) {
        scoreBeginningView.render(setting.actualClef(), key, setting.actualTimeSignature(), this)

        renderBarIndexLabels()

        scoreView.renderNotes(notes, key, false, scrollContentView)

        if (setting.syllable != Syllable.NONE) {
            scoreView.hideSyllable(sightSingingActivity.syllableHidden)
        }

        // The score width is set from scrollView.width half a second later on the main thread
        // rather than at once, after the new content has had time to be laid out.
        Handler(Looper.getMainLooper()).postDelayed({
            scoreView.setScoreViewWidth(false, scrollView.width.toFloat())
        }, 500)
    }

    fun restoreScrollViewPosition() {
        Handler(Looper.getMainLooper()).postDelayed({
            // Bar index times bar width gives the offset in dip: if pixelOfBarWidth were 200, bar
            // 3 would give 600 dip, converted to pixels for the scroll.
            val newScrollX = convertDipToPx((pixelOfBarWidth * indicatorBarIndex).toFloat()).toInt()
            scrollView.smoothScrollTo(newScrollX, 0)
        }, 2000)
    }

    /**
     * Removes only feedback marks and leaves the notes. With false, the score also jumps back to
     * bar 0 and indicatorBarIndex is reset.
     */
    fun resetScore(keepIndicatorPosition: Boolean) {
        scoreView.clearFeedbackNotes(scrollContentView)
        if (!keepIndicatorPosition) resetScrollView()
    }

    fun clearAll() {
        scoreBeginningView.clearAll(this)
        scoreView.clearAll(scrollContentView)
    }

    private fun resetScrollView() {
        scrollView.scrollTo(0, 0)
        indicatorBarIndex = 0
    }

    fun renderCorrectFeedbackForNote(originalNote: Note, index: Int) {
        scoreView.renderCorrectFeedbackForNote(originalNote, index, scrollContentView)
    }

    fun renderCorrectFeedbackForBeam(secondNoteIndex: Int) {
        scoreView.renderCorrectFeedbackForBeam(secondNoteIndex)
    }

    fun renderCorrectFeedbackForTuplet(secondNoteIndex: Int) {
        scoreView.renderCorrectFeedbackForTuplet(secondNoteIndex)
    }

    fun renderCorrectFeedbackForTie(secondNoteIndex: Int) {
        scoreView.renderCorrectFeedbackForTie(secondNoteIndex)
    }

    fun renderIncorrectFeedbackForNote(originalNote: Note, index: Int, feedbackNote: Note, isSecondQuarterOfHalfNote: Boolean) {
        scoreView.renderIncorrectFeedbackForNote(originalNote, index, feedbackNote, isSecondQuarterOfHalfNote, scrollContentView)
    }

    /**
     * Cancelling the helper first sends it down its cancel path, so runScore is never started from
     * it.
     */
    fun stopAnimation() {
        runStartHelperAnimator?.cancel()
        runScoreAnimator?.cancel()
    }

    /**
     * cutoffBarsCount is passed unchanged to runScore when the helper finishes.
     * setting.indicatorDisplay only decides visibility; the animation runs for one bar either way,
     * so the pause before scrolling is the same whether the helper is shown or hidden.
     */
    fun runStartHelper(cutoffBarsCount: Int) {
        val indicatorDisplay = when (setting.indicatorDisplay) {
            IndicatorDisplay.SHOW -> View.VISIBLE
            IndicatorDisplay.HIDE -> View.INVISIBLE
        }
        startHelper.visibility = indicatorDisplay

        // Kept so the helper can be put back where it started once the animation ends or is
        // cancelled.
        val initialPositionX = startHelper.x

        runStartHelperAnimator = ObjectAnimator.ofFloat(startHelper, "x", convertDipToPx(startHelper.x), convertDipToPx((startHelper.x + pixelOfBarWidth).toFloat()))
        runStartHelperAnimator?.duration = (setting.secondPerBar * 1000).toLong()
        runStartHelperAnimator?.interpolator = LinearInterpolator()
        runStartHelperAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                startHelperAnimatorStopped(initialPositionX, true)
                runScore(cutoffBarsCount)
            }

            // Animator.cancel also calls onAnimationEnd after this; removing the listeners here
            // keeps that call from starting runScore after a cancel.
            override fun onAnimationCancel(animator: Animator) {
                startHelperAnimatorStopped(initialPositionX, false)
                runStartHelperAnimator?.removeAllListeners()
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
        runStartHelperAnimator?.start()
    }

    /**
     * Hides the helper and returns it to initialPositionX whether or not the animation finished,
     * then tells the activity which case it was.
     */
    private fun startHelperAnimatorStopped(initialPositionX: Float, finished: Boolean) {
        startHelper.visibility = View.INVISIBLE
        startHelper.x = initialPositionX
        sightSingingActivity.runningStartHelperCompleted(finished)
    }

    /**
     * Flashes the indicator for 250 ms, fading its color from light yellow to the primary color
     * while its alpha drops from 0.8 to 0.4. ArgbEvaluator makes the int animation blend each
     * color channel instead of counting through raw integers.
     */
    fun heartBeat() {
        val indicator = sightSingingActivity.binding.indicator

        val colorAnimator = ObjectAnimator.ofInt(indicator, "backgroundColor", ContextCompat.getColor(context, R.color.lightYellowColor), ContextCompat.getColor(context, R.color.colorPrimary)).setDuration(250)
        colorAnimator.setEvaluator(ArgbEvaluator())
        val alphaAnimator = ObjectAnimator.ofFloat(indicator, "alpha", 0.8f, 0.4f).setDuration(250)
        val animatorSet = AnimatorSet()
        animatorSet.play(colorAnimator).with(alphaAnimator)
        animatorSet.start()
    }

    /**
     * Sets the indicator's resting look at once: primary color at alpha 0.6, between the 0.8 and
     * 0.4 that heartBeat passes through.
     */
    fun heartBeatStop() {
        val indicator = sightSingingActivity.binding.indicator

        indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        indicator.alpha = 0.6f
    }

    fun hideSyllable(hide: Boolean) {
        scoreView.hideSyllable(hide)
    }

    // Either mode shows its sheet from the first bar, without the feedback of the other mode.
    fun switchToSingleMode() {
        resetScore(false)
    }

    fun switchToSetMode() {
        resetScore(false)
    }

    /**
     * Widens the score and hides the scrollbar for the run; runScoreAnimatorStopped undoes both.
     */
    fun runScore(cutoffBarsCount: Int) {
        scoreView.setScoreViewWidth(true, scrollView.width.toFloat())
        scrollView.isHorizontalScrollBarEnabled = false

        // The run starts from the bar boundary nearest the current scroll, so the indicator begins
        // exactly on a bar.
        val newIndicatorScrollX = getStableScrollX(convertPxToDip(scrollView.scrollX.toFloat()).toInt())
        val initialScrollXInPx = convertDipToPx(newIndicatorScrollX.toFloat()).toInt()
        scrollView.scrollTo(initialScrollXInPx, 0)
        indicatorBarIndex = getBarIndexScrollXBelongsTo(newIndicatorScrollX)
        // Bars left to scroll are the bars from indicatorBarIndex on, less cutoffBarsCount, plus
        // the share of one bar width not covered by the opening. With 8 bars, index 2, cutoff 1,
        // bar 200 and opening 50 this is 8 - 2 - 1 + 150/200 = 5.75 bars; at 2 seconds per bar the
        // run lasts 11.5 s and ends 1150 dip to the right of its start. A negative result is
        // clamped to 0, which gives a zero-length run.
        val newCutoffBarsCount = setting.actualBarsCount().value - indicatorBarIndex - cutoffBarsCount + (pixelOfBarWidth - pixelOfScoreBeginningWidth) / pixelOfBarWidth
        val scrollDuration = setting.secondPerBar * maxOf(newCutoffBarsCount, 0.0)
        val finalScrollXInPx = convertDipToPx((maxOf(newCutoffBarsCount, 0.0) * pixelOfBarWidth).toFloat()).toInt() + initialScrollXInPx

        // Only the end value is given, so the animator starts from the scroll view's current
        // scrollX, which was set just above.
        runScoreAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", finalScrollXInPx)
        runScoreAnimator?.duration = (scrollDuration * 1000).toLong()
        runScoreAnimator?.interpolator = LinearInterpolator()
        runScoreAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                runScoreAnimatorStopped(initialScrollXInPx, true)
            }

            // As with the start helper, removing the listeners stops the end callback that follows
            // a cancel from reporting a second, finished completion.
            override fun onAnimationCancel(animator: Animator) {
                runScoreAnimatorStopped(initialScrollXInPx, false)
                runScoreAnimator?.removeAllListeners()
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
        runScoreAnimator?.start()
    }

    /**
     * In both outcomes the score goes back to the bar the run started from and the normal width
     * and scrollbar return before the activity learns whether the run finished.
     */
    private fun runScoreAnimatorStopped(initialScrollXInPx: Int, finished: Boolean) {
        val indicator = sightSingingActivity.binding.indicator
        indicator.visibility = View.VISIBLE

        scrollView.scrollTo(initialScrollXInPx, 0)
        scoreView.setScoreViewWidth(false, scrollView.width.toFloat())
        scrollView.isHorizontalScrollBarEnabled = true

        sightSingingActivity.runningScoreCompleted(finished)
    }

    /**
     * Returning false lets the scroll view still scroll and fling on every event; this listener
     * only adds double-tap handling and snapping on release.
     */
    private fun scrollViewTouched(view: HorizontalScrollView, motionEvent: MotionEvent): Boolean {
        if (doubleTapGestureDetector.onTouchEvent(motionEvent)) scoreDoubleTapped()
        else if (motionEvent.action == MotionEvent.ACTION_UP) {
            val newIndicatorScrollX = getStableScrollX(convertPxToDip(view.scrollX.toFloat()).toInt())
            // The snap is posted rather than done at once, so it runs after the scroll view has
            // handled this ACTION_UP itself.
            Handler(Looper.getMainLooper()).postDelayed({
                view.smoothScrollTo(convertDipToPx(newIndicatorScrollX.toFloat()).toInt(), 0)
            }, 0)
            // The index comes from the snapped target, not from where the view is now.
            indicatorBarIndex = getBarIndexScrollXBelongsTo(newIndicatorScrollX)
        }
        return false
    }
    /**
     * Toggles the activity's syllableHidden flag so the choice outlives this view, and only when
     * syllables are shown at all.
     */
    private fun scoreDoubleTapped() {
        if (setting.syllable != Syllable.NONE) {
            sightSingingActivity.syllableHidden = !sightSingingActivity.syllableHidden
            scoreView.hideSyllable(sightSingingActivity.syllableHidden)
        }
    }

    /**
     * Snaps a dip offset to the nearer bar edge, with ties going right. With a 200 dip bar, 250
     * lies in bar 1 and is 50 from 200 and 150 from 400, so it gives 200; 350 gives 400, and so
     * does 300.
     */
    private fun getStableScrollX(scrollXInDip: Int): Int {
        val barIndexScrollXBelongsTo = getBarIndexScrollXBelongsTo(scrollXInDip)
        val newIndicatorScrollX = if (scrollXInDip - pixelOfBarWidth * barIndexScrollXBelongsTo < pixelOfBarWidth * (barIndexScrollXBelongsTo + 1) - scrollXInDip) pixelOfBarWidth * barIndexScrollXBelongsTo
        else pixelOfBarWidth * (barIndexScrollXBelongsTo + 1)
        // An edge equal to the full score width would leave no bar at the left, so it is moved
        // back one bar; with 8 bars of 200, 1600 becomes 1400.
        return if (newIndicatorScrollX != pixelOfBarWidth * setting.actualBarsCount().value) newIndicatorScrollX.toInt()
        else (newIndicatorScrollX - pixelOfBarWidth).toInt()
    }

    /**
     * Counts the whole bars before the offset: 250 / 200 truncates to 1.
     */
    private fun getBarIndexScrollXBelongsTo(scrollXInDip: Int) = (scrollXInDip / pixelOfBarWidth).toInt()

    private fun initializeBarIndexLabels() {
        barIndexLabels.forEach { scrollContentView.removeView(it) }
        barIndexLabels.clear()
    }

    private fun renderBarIndexLabels() {
        initializeBarIndexLabels()

        // The first label sits 15 dip right of where bar one shows past the opening, and each
        // later label a full bar width further; y is 7 dip for the bass clef and 95 dip for any
        // other.
        var indicatorScrollX = pixelOfBarWidth - pixelOfScoreBeginningWidth + 15f
        val indicatorScrollY = when (setting.actualClef()) {
            Clef.BASS -> 7f
            else -> 95f
        }
        for (i in 0 until setting.actualBarsCount().value) {
            val textView = TextView(context)
            textView.layoutParams = ViewGroup.LayoutParams(convertDipToPx(50f).toInt(), convertDipToPx(18f).toInt())
            textView.x = convertDipToPx(indicatorScrollX.toFloat())
            textView.y = convertDipToPx(indicatorScrollY)
            // Labels are numbered from 1 while bar indexes start at 0.
            textView.text = textView.resources.getString(R.string.bar_index_label_text, i + 1)
            textView.textSize = 13f
            textView.setTextColor(ContextCompat.getColor(context, R.color.lightGrayColor))
            scrollContentView.addView(textView)
            barIndexLabels.add(textView)

            indicatorScrollX += pixelOfBarWidth
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupOnTouchListeners() {
        scrollView.setOnTouchListener { view, motionEvent -> scrollViewTouched(view as HorizontalScrollView, motionEvent) }
        // Being clickable makes the opening accept ACTION_DOWN, so the later events of a tap
        // sequence reach this listener and the double-tap detector; the listener itself returns
        // false.
        scoreBeginningView.isClickable = true
        scoreBeginningView.setOnTouchListener { _, motionEvent -> if (doubleTapGestureDetector.onTouchEvent(motionEvent)) scoreDoubleTapped(); false }
    }
    /**
     * Reinstates the listeners that disableControls replaced.
     */
    fun enableControls() {
        setupOnTouchListeners()
        scoreView.enableControls()
    }
    @SuppressLint("ClickableViewAccessibility")
    fun disableControls() {
        // Listeners that return true consume every event, so the score can neither be scrolled by
        // hand nor double-tapped until enableControls runs.
        scrollView.setOnTouchListener { _, _ -> true }
        scoreBeginningView.setOnTouchListener { _, _ -> true }
        scoreView.disableControls()
    }
}
