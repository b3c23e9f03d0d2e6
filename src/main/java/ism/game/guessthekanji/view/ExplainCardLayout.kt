/*
 * Sends every touch on the explain card to the fragment's gesture detector. Returning false from
 * intercept still lets child views receive the events.
 */
package ism.game.guessthekanji.view

import android.content.Context
import android.view.MotionEvent
import androidx.cardview.widget.CardView

class ExplainCardLayout(private val explainFragment: ExplainFragment, context: Context) : CardView(context) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        explainFragment.gestureDetector.onTouchEvent(ev)
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return explainFragment.gestureDetector.onTouchEvent(event)
    }
}
