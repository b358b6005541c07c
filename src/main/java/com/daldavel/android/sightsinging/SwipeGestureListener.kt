/*
 * Horizontal flings become receiver swipe calls, and the receiver's answer is returned as whether
 * the fling was handled.
 */
package com.daldavel.android.sightsinging

import android.view.GestureDetector
import android.view.MotionEvent

class SwipeGestureListener(private var receiver: Receiver) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // This stays false when velocityX is zero, so neither receiver method runs.
        var result = false
        if (velocityX > 0) {
            result = receiver.swipedRight()
        } else if (velocityX < 0) {
            result = receiver.swipedLeft()
        }
        return result
    }

    interface Receiver {

        fun swipedRight(): Boolean

        fun swipedLeft(): Boolean

    }

}
