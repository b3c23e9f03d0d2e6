/*
 * Turns a finger press on an example's text into a tapped character. On ACTION_DOWN it maps the
 * touch point to a character offset through the TextView's text layout, trying nearby points as
 * well. It then finds which known typeface index the view uses and passes the character and that
 * index to the KanjiTapListener. The press is consumed only when a character was found.
 */
package ism.game.guessthekanji.view.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Layout
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import ism.game.guessthekanji.services.AppContainer

class KanjiTouchListener(private val listener: KanjiTapListener) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, motion: MotionEvent?): Boolean {
        // Only the initial press is handled; other actions fall through and return false.
        if (motion!!.action == MotionEvent.ACTION_DOWN) {

            val textView = view as TextView
            val layout: Layout? = textView.layout
            val x = motion.x
            val y = motion.y
            if (layout != null) {
                // Tries 9 points, the exact touch first and then 5 pixels to each side on both
                // axes; only the first in-range hit is reported.
                val xFuzz = arrayOf(0, -5, 5)
                var charClicked = false
                for (xtry in xFuzz) {
                    val yFuzz = arrayOf(0, -5, 5)
                    for (ytry in yFuzz) {
                        val lineNumber = layout.getLineForVertical(y.toInt() + ytry)
                        val characterOffset = layout.getOffsetForHorizontal(lineNumber, x + xtry)
                        // An offset equal to the text length, which is past the last character, is
                        // skipped, and a later point may still land on a character.
                        if (!charClicked && characterOffset in 0 until textView.text.length) {
                            val clickedChar = textView.text[characterOffset]
                            var font = 0
                            val possible = AppContainer.getInstance().typefaces
                            // The font stays 0 when no typeface matches, and the highest matching
                            // index wins. Comparing with the bold variant covers index 3, which
                            // ExampleAdapter draws bold.
                            for (i in possible.indices) {
                                if (textView.typeface == possible[i] || textView.typeface == Typeface.create(possible[i], Typeface.BOLD)) {
                                    font = i
                                }
                            }

                            listener.onKanjiTapped(clickedChar.toString(), font)
                            Log.d("CLICKED", "char " + clickedChar + " - font " + font)
                            charClicked = true
                        }
                    }
                }

                return charClicked
            }
        }
        return false
    }
}
