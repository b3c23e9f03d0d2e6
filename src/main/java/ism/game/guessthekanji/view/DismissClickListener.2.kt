package ism.game.guessthekanji.view

import android.view.View

/**
 * Closes the details dialog when the view it is attached to is clicked.
 */
internal class DismissClickListener(private val details: KanjiDetails) : View.OnClickListener {
    override fun onClick(view: View?) {
        details.dismiss()
    }

}
