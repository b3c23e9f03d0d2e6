package ism.game.guessthekanji.util

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Gesture listener that reports single taps; it claims every down event so the tap can follow.
 */
abstract class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
    abstract fun onTap()

    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        onTap()
        return true
    }
}
