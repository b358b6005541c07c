/*
 * Animates a deer picture by swapping drawables on a one-second cycle while the view is attached
 * to a window. Attaching loads six poses, shows the standard one and starts a self-reposting
 * runnable on movementHandler. Each run calls move, which resets to standard, draws a random
 * number and posts timed pose changes on the main looper. Detaching clears movementHandler's
 * queue, which stops further cycles.
 */
package com.daldavel.android.sightsinging.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.daldavel.android.sightsinging.R

import java.util.concurrent.ThreadLocalRandom

class DeerImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * Bound to the main looper so queued runnables run on the UI thread, where setImageDrawable
     * may be called.
     */
    private var movementHandler = Handler(Looper.getMainLooper())
    private lateinit var deerStandard: Drawable
    private lateinit var deerFootUp: Drawable
    private lateinit var deerTailMiddle: Drawable
    private lateinit var deerTailUp: Drawable
    private lateinit var deerEarOneDown: Drawable
    private lateinit var deerEarBothDown: Drawable

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The lateinit fields are set here, before startMovement lets move read them, and !!
        // throws if a resource yields null.
        deerStandard = ContextCompat.getDrawable(context, R.drawable.deer_standard)!!
        deerFootUp = ContextCompat.getDrawable(context, R.drawable.deer_foot_up)!!
        deerTailMiddle = ContextCompat.getDrawable(context, R.drawable.deer_tail_middle)!!
        deerTailUp = ContextCompat.getDrawable(context, R.drawable.deer_tail_up)!!
        deerEarOneDown = ContextCompat.getDrawable(context, R.drawable.deer_ear_one_down)!!
        deerEarBothDown = ContextCompat.getDrawable(context, R.drawable.deer_ear_both_down)!!
        setImageDrawable(deerStandard)
        startMovement()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopMovement()
    }

    private fun startMovement() {
        movementHandler.apply {
            // The first run is posted with zero delay, so a movement starts on the next looper
            // pass; the runnable then reposts itself as this, 1000 ms later, until removed.
            postDelayed(object : Runnable {
                override fun run() {
                    move()
                    // repeat once per cycle
                    postDelayed(this, (CYCLE_IN_SECOND * MSEC_PER_SEC).toLong())
                }
            }, 0L)
        }
    }

    private fun stopMovement() {
        // A null token removes every pending callback and message on this handler, including the
        // repeating runnable.
        movementHandler.removeCallbacksAndMessages(null)
    }

    /**
     * nextInt(0, 16) returns 0 to 15, so case 0 has a 1 in 16 chance and each other case 3 in 16.
     * Delays count from this call, and every sequence ends by 900 ms, before the next cycle at
     * 1000 ms.
     */
    private fun move() {
        // all transitions start and return from/to standard position
        setImageDrawable(deerStandard)

        // select type of movement
        when (ThreadLocalRandom.current().nextInt(0, 16)) {
            0 -> {
                // left foot up
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerFootUp) }, 100L)
                // Holds the foot-up pose from 100 ms to 900 ms, 800 ms in all.
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 900L)
            }
            1, 2, 3 -> {
                // body move while tail up and middle
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerTailMiddle) }, 100L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerTailUp) }, 150L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerTailMiddle) }, 800L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 850L)
            }
            4, 5, 6 -> {
                // tail wag
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerTailMiddle) }, 400L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 600L)
            }
            7, 8, 9 -> {
                // left ear rotate
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerEarOneDown) }, 100L)
                // Poses alternate every 100 ms, flicking the ear three times between 100 and 600
                // ms.
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 200L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerEarOneDown) }, 300L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 400L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerEarOneDown) }, 500L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 600L)
            }
            10, 11, 12 -> {
                // both ear rotate
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerEarBothDown) }, 200L)
                Handler(Looper.getMainLooper()).postDelayed({ setImageDrawable(deerStandard) }, 700L)
            }
            // Values 13 to 15 keep the standard pose set above for the whole cycle.
            13, 14, 15 -> {
                // quiet position
            }
        }
    }
}

const val MSEC_PER_SEC = 1000
/**
 * Multiplied by MSEC_PER_SEC to give the repeat delay: 1.0 * 1000 = 1000 ms.
 */
const val CYCLE_IN_SECOND = 1.0
